/*
 * After sign-in, reads the saved user name, password, notification id and identifier from
 * USER_PREF, starts NotificationService with those ids as extras, and shows the portal in a
 * JavaScript-enabled WebView that logs in through query parameters.
 */
package com.elrivan.sjsolutionz.activities;

import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.elrivan.sjsolutionz.R;
import com.elrivan.sjsolutionz.notificationService.NotificationService;

public class DashboardActivity extends AppCompatActivity {
    private SharedPreferences loginPref, userPref;
    private String uName, uPassword, notificationID;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dashboard);
        loginPref = getApplicationContext().getSharedPreferences("LoginPref", MODE_PRIVATE);
        userPref = getApplicationContext().getSharedPreferences("USER_PREF", MODE_PRIVATE);
        // Must run before startService and loadUrl, which both read the fields it fills.
        getUserPref();
        startService();
        WebView webview = findViewById(R.id.webview);
        webview.getSettings().setJavaScriptEnabled(true);
        // A plain WebViewClient keeps page loads and redirects inside this WebView instead of
        // handing them to a browser.
        webview.setWebViewClient(new WebViewClient());
        // Uri.encode escapes characters such as & or spaces in the credentials; missing
        // preferences give empty values here.
        webview.loadUrl("http://tsc.portal.example/login.php?u=" + Uri.encode(uName) + "&p=" + Uri.encode(uPassword) + "&rm=false&m=true");
    }

    /**
     * Each key falls back to an empty string when LoginActivity has not saved it.
     */
    private void getUserPref(){
        uName = userPref.getString("NAME", "");
        uPassword = userPref.getString("PASSWORD", "");
        notificationID = userPref.getString("NOTIFICATION_ID", "");
    }

    private void startService(){
        Intent intent = new Intent(getBaseContext(), NotificationService.class) ;
        Bundle extras = new Bundle();
        extras.putString("notification_id", notificationID);
        extras.putString("identifier", userPref.getString("IDENTIFIER", ""));
        extras.putInt("time", 10000);
        intent.putExtras(extras);
        startService(intent);
    }
}
