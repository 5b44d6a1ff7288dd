/*
 * Checks that DashboardActivity, given a stored user in USER_PREF, loads the portal login URL in a
 * WebView with JavaScript on. It also checks that NotificationService starts with the stored
 * identifiers and a time extra of 10000.
 */
package com.elrivan.sjsolutionz.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.webkit.WebView;

import com.elrivan.sjsolutionz.R;
import com.elrivan.sjsolutionz.notificationService.NotificationService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DashboardActivityTest {
    @Test
    public void showsPortalAndStartsNotificationService() {
        // commit writes synchronously, so the activity reads these values during setup.
        RuntimeEnvironment.getApplication().getSharedPreferences("USER_PREF", Context.MODE_PRIVATE).edit()
                .putString("NAME", "john doe").putString("PASSWORD", "p&ss=1?")
                .putString("NOTIFICATION_ID", "").putString("IDENTIFIER", "id-7").commit();
        DashboardActivity activity = Robolectric.buildActivity(DashboardActivity.class).setup().get();
        WebView webView = activity.findViewById(R.id.webview);
        assertTrue(webView.getSettings().getJavaScriptEnabled());
        // Each credential is percent-encoded: space as %20, & as %26, = as %3D and ? as %3F, so
        // p&ss=1? stays one value. rm=false and m=true follow them.
        assertEquals("http://tsc.portal.example/login.php?u=john%20doe&p=p%26ss%3D1%3F&rm=false&m=true",
                shadowOf(webView).getLastLoadedUrl());
        Intent service = shadowOf(activity).getNextStartedService();
        assertEquals(NotificationService.class.getName(), service.getComponent().getClassName());
        assertEquals("", service.getStringExtra("notification_id"));
        assertEquals("id-7", service.getStringExtra("identifier"));
        assertEquals(10000, service.getIntExtra("time", 0));
    }
}
