/*
 * Signs a user in: on tap, the trimmed user name and password are validated, connectivity is
 * checked, and the pair is POSTed as parameters u and p through the shared NetworkManager. The
 * reply text is parsed with Gson into LoginResponse; code 200 opens DashboardActivity, stores the
 * credentials and identifier in USER_PREF and the notification id in NOTIFICATION_PREF, and, when
 * remember me was ticked, marks LoginPref so the next launch skips this screen. Any other code, a
 * blank reply, non-JSON text or a network failure shows a toast and hides the progress view.
 */
package com.elrivan.sjsolutionz.activities;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AppCompatActivity;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.elrivan.sjsolutionz.APIModels.LoginResponse;
import com.elrivan.sjsolutionz.ElriVan;
import com.elrivan.sjsolutionz.R;
import com.elrivan.sjsolutionz.network.dto.APIParameter;
import com.elrivan.sjsolutionz.network.dto.RequestParams;
import com.elrivan.sjsolutionz.network.interfaces.NetworkManagerInterface;
import com.elrivan.sjsolutionz.network.utils.NetworkUtils;
import com.elrivan.sjsolutionz.utils.AppUtils;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import es.dmoral.toasty.Toasty;

import java.util.ArrayList;

import net.bohush.geometricprogressview.GeometricProgressView;

public class LoginActivity extends AppCompatActivity {

    private EditText etUserName, etPassword;
    private CheckBox cbRememberMe;
    private Button btnSignIn;
    private TextView tvForgetPassword;
    /**
     * Trimmed input captured by checkValidation and reused later by initWebRequestLogin and
     * setUserPref, so validation must run before a request.
     */
    private String getUserName, getPassword;
    /**
     * Mirrors the checkbox; read only when a login succeeds.
     */
    private boolean rememberMe = false;
    private SharedPreferences loginPref, notitficationPref, userPref;
    private SharedPreferences.Editor loginPrefEditor, notitficationPrefEditor, userPrefEditor;
    private Context context = LoginActivity.this;
    private boolean validationFlag;
    private GeometricProgressView progressView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        initViews();
        // Runs after initViews because it reads loginPref set there; when a remembered login
        // exists it opens the dashboard and finishes this activity.
        isUserLoggedIn();
        initListeners();
    }

    private void initViews() {
        etUserName = findViewById(R.id.et_email);
        etPassword = findViewById(R.id.et_password);
        cbRememberMe = findViewById(R.id.cb_remember_me);
        btnSignIn = findViewById(R.id.btn_login);
        tvForgetPassword = findViewById(R.id.tv_forget_password);

        progressView = findViewById(R.id.progressView);

        loginPref = getApplicationContext().getSharedPreferences("LoginPref", MODE_PRIVATE);
        loginPrefEditor = loginPref.edit();

        userPref = getApplicationContext().getSharedPreferences("USER_PREF", MODE_PRIVATE);
        userPrefEditor = userPref.edit();

        notitficationPref = getApplicationContext().getSharedPreferences("NOTIFICATION_PREF", MODE_PRIVATE);
        notitficationPrefEditor = notitficationPref.edit();
    }

    private void initListeners() {
        cbRememberMe.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                rememberMe = b;
            }
        });
        btnSignIn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (checkValidation()) {
                    // Validation runs before the network check, and the spinner shown below is
                    // hidden again by the request callbacks.
                    if (NetworkUtils.isNetworkAvailable(LoginActivity.this)) {
                        progressView.setVisibility(View.VISIBLE);
                        initWebRequestLogin();
                    } else {
                        Toasty.error(LoginActivity.this, "Network Not Available", Toast.LENGTH_SHORT, true).show();
                    }
                }
            }
        });
        tvForgetPassword.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

            }
        });
    }

    /**
     * Runs every check without stopping, so both fields can be marked at once; for the password a
     * later error replaces an earlier one, e.g. an empty password first gets "Invalid Password",
     * then the length check overwrites it with the 4-letter message.
     */
    private boolean checkValidation() {
        validationFlag = true;
        // Input is trimmed first, so "  ab  " becomes "ab", length 2, and fails the length check.
        getUserName = etUserName.getText().toString().trim();
        getPassword = etPassword.getText().toString().trim();

        if (getUserName.equals("") || getUserName.length() <= 0) {
            etUserName.setError("Invalid User Name");
            validationFlag = false;
        }

        if (getPassword.equals("") || getPassword.length() <= 0) {
            etPassword.setError("Invalid Password");
            validationFlag = false;
        }

        if (getPassword.length() < 4) {
            etPassword.setError("Password must contains 4 letters");
            validationFlag = false;
        }

        return validationFlag;
    }

    /**
     * Both keys are written only when a login succeeds with remember me ticked, so an unticked
     * login shows this screen again on the next launch.
     */
    private void isUserLoggedIn() {
        if (loginPref.getString("LOGIN_TYPE", "").equals("User") && loginPref.getBoolean("IS_LOGIN", false)) {
            startActivity(new Intent(LoginActivity.this, DashboardActivity.class));
            finish();
        }
    }

    /**
     * commit writes synchronously; DashboardActivity reads NAME, PASSWORD, NOTIFICATION_ID and
     * IDENTIFIER from this file, and NOTIFICATION_ID is written here as an empty string.
     */
    private void setUserPref(LoginResponse response) {
        userPrefEditor.putString("NAME", getUserName);
        userPrefEditor.putString("PASSWORD", getPassword);
        userPrefEditor.putString("NOTIFICATION_ID", "");
        userPrefEditor.putString("IDENTIFIER", response.identifier);
        userPrefEditor.commit();
    }

    private void initWebRequestLogin() {
        try {
            // If AppUtils reports no connection, nothing is sent and no callback runs.
            if (AppUtils.isNetworkConnected(context)) {
                progressView.setVisibility(View.VISIBLE);
                RequestParams reqParameters = new RequestParams();
                ArrayList<APIParameter> quesParams = new ArrayList<>();
                APIParameter userParam = new APIParameter("u", getUserName);
                quesParams.add(userParam);
                APIParameter passParam = new APIParameter("p", getPassword);
                quesParams.add(passParam);

                reqParameters.setmParameters(quesParams);
                RequestParams headers = null;
                NetworkManagerInterface quesInterFace;
                quesInterFace = new NetworkManagerInterface() {
                    @Override
                    public void onSuccess(Object result) {
                        // Only spaces are stripped for the blank test, so a reply of "   " counts
                        // as empty while one made of tabs or newlines goes on to parsing.
                        if (result.toString().isEmpty() || result.toString().replaceAll(" ", "").length() <= 0) {
                            Toasty.error(context, getResources().getString(R.string.server_error), Toast.LENGTH_SHORT, true).show();
                            // Clearing FLAG_NOT_TOUCHABLE lets the window take touches again.
                            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
                            progressView.setVisibility(View.GONE);
                        } else {
                            Gson gson = new Gson();
                            try {
                                // A reply that is not JSON throws JsonSyntaxException and is
                                // routed into onFailure below.
                                LoginResponse response = gson.fromJson(result.toString(), LoginResponse.class);
                                responseResultCheck(response);
                            } catch (JsonSyntaxException e) {
                                // Not JSON, such as an error page.
                                onFailure(e.toString());
                            }
                        }
                    }

                    @Override
                    public void onFailure(String error) {
                        // Shared by network failures and parse errors: hides the spinner, shows
                        // the server error text and re-enables touch.
                        progressView.setVisibility(View.GONE);
                        Toasty.error(context, getResources().getString(R.string.server_error), Toast.LENGTH_SHORT, true).show();
                        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
                    }
                };
                // Submits as a POST with the parameters built above; the result reaches one of the
                // two callbacks.
                ElriVan.mNetManager.networkSubmitRequest(quesInterFace, "http://tsc.portal.example/android1.php", "POST", reqParameters, headers);
            }
        } catch (Exception e) {
            e.printStackTrace();
            progressView.setVisibility(View.GONE);
            Toasty.error(context, getResources().getString(R.string.server_error), Toast.LENGTH_SHORT, true).show();
        }
    }

    /**
     * Success is code 200: a reply with code 200 opens the dashboard, saves state and finishes,
     * while code 401 only shows the reply's status text as a warning.
     */
    private void responseResultCheck(LoginResponse response) {
        if (response.code == 200) {
            Toasty.success(context, response.status, Toast.LENGTH_SHORT, true).show();
            startActivity(new Intent(LoginActivity.this, DashboardActivity.class));
            progressView.setVisibility(View.GONE);
            // Only a ticked box persists the login that isUserLoggedIn checks.
            if (rememberMe) {
                loginPrefEditor.putString("LOGIN_TYPE", "User");
                loginPrefEditor.putBoolean("IS_LOGIN", true);
                loginPrefEditor.commit();
            }
            // The notification id from the reply is kept under ID in NOTIFICATION_PREF.
            notitficationPrefEditor.putString("ID", response.notificationId).commit();
            notitficationPrefEditor.apply();
            setUserPref(response);
            progressView.setVisibility(View.GONE);
            // Finishing removes the login screen so Back from the dashboard does not return here.
            finish();
        } else {
            Toasty.warning(context, response.status, Toast.LENGTH_SHORT, true).show();
            progressView.setVisibility(View.GONE);
        }
    }

    /**
     * Returns the literal text "Permission Denied" instead of an id when READ_PHONE_STATE is not
     * granted; the permission is checked against this activity while the TelephonyManager comes
     * from the given activity.
     */
    public String getIMEI(Activity activity) {
        TelephonyManager telephonyManager = (TelephonyManager) activity.getSystemService(TELEPHONY_SERVICE);
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
            return "Permission Denied";
        }
        return telephonyManager.getDeviceId();
    }
}
