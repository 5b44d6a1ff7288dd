/*
 * Exercises LoginActivity against a MockWebServer that acts as the HTTP proxy, so requests to the
 * portal host arrive without DNS. The tests cover field validation, the no-network path, and a
 * sign-in that stores the user and opens the dashboard. They also cover remember-me forwarding on
 * the next launch, rejected and failed replies, and the IMEI permission check. signIn fills the
 * form and clicks; awaitToast pumps the main looper until a reply has produced a toast.
 */
package com.elrivan.sjsolutionz.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;

import com.elrivan.sjsolutionz.ElriVan;
import com.elrivan.sjsolutionz.R;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {
    private final MockWebServer portal = new MockWebServer();
    private final Context app = RuntimeEnvironment.getApplication();

    @Before
    public void startPortal() throws Exception {
        portal.start();
        // Through the proxy, each request line holds the absolute portal URL, as the sign-in test
        // asserts.
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(portal.getPort()));
    }

    @After
    public void stopPortal() throws Exception {
        // Cleared so later tests in the same JVM connect directly again.
        System.clearProperty("http.proxyHost");
        System.clearProperty("http.proxyPort");
        portal.shutdown();
    }

    private LoginActivity launch() {
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        return Robolectric.buildActivity(LoginActivity.class, launcher).setup().get();
    }

    private LoginActivity signIn(String name, String password, boolean rememberMe) {
        LoginActivity activity = launch();
        ((EditText) activity.findViewById(R.id.et_email)).setText(name);
        ((EditText) activity.findViewById(R.id.et_password)).setText(password);
        ((CheckBox) activity.findViewById(R.id.cb_remember_me)).setChecked(rememberMe);
        activity.findViewById(R.id.btn_login).performClick();
        return activity;
    }

    private String awaitToast() throws InterruptedException {
        // Up to 200 waits of 25 ms, about five seconds. Each wait idles the main looper so
        // callbacks posted from network threads can run and show their toast.
        for (int i = 0; i < 200 && ShadowToast.getLatestToast() == null; i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return ShadowToast.getTextOfLatestToast();
    }

    @Test
    public void startShowsSignInForm() {
        assertTrue(app instanceof ElriVan);
        assertTrue(ElriVan.mNetManager != null);
        LoginActivity activity = launch();
        for (int id : new int[]{R.id.et_email, R.id.et_password, R.id.cb_remember_me, R.id.btn_login, R.id.tv_forget_password}) {
            assertEquals(View.VISIBLE, activity.findViewById(id).getVisibility());
        }
        assertEquals(View.GONE, activity.findViewById(R.id.progressView).getVisibility());
    }

    @Test
    public void invalidFieldsShowErrorsAndSendNothing() {
        // Every case stops at validation. An empty name puts the error on the name field. A
        // password under four characters, whether empty or the three-letter abc, puts it on the
        // password field. The request count stays 0.
        LoginActivity activity = signIn("", "secret", false);
        assertEquals("Invalid User Name", ((EditText) activity.findViewById(R.id.et_email)).getError().toString());
        activity = signIn("john", "", false);
        assertEquals("Password must contains 4 letters", ((EditText) activity.findViewById(R.id.et_password)).getError().toString());
        activity = signIn("john", "abc", false);
        assertEquals("Password must contains 4 letters", ((EditText) activity.findViewById(R.id.et_password)).getError().toString());
        assertNull(((EditText) activity.findViewById(R.id.et_email)).getError());
        assertEquals(0, portal.getRequestCount());
    }

    @Test
    public void noNetworkSendsNothing() {
        // A null active network means no connection, and the toast appears synchronously, with no
        // idling needed.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        signIn("john", "secret", false);
        assertEquals("Network Not Available", ShadowToast.getTextOfLatestToast());
        assertEquals(0, portal.getRequestCount());
    }

    @Test
    public void signInStoresUserAndOpensDashboard() throws Exception {
        // notification_id 12 ends up in NOTIFICATION_PREF under ID, while USER_PREF keeps
        // NOTIFICATION_ID empty; status becomes the toast text.
        portal.enqueue(new MockResponse().setBody("{\"status\":\"Welcome\",\"code\":200,\"user_id\":\"7\",\"identifier\":\"id-7\",\"notification_id\":\"12\"}"));
        LoginActivity activity = signIn("john doe", "s&cret", false);
        assertEquals("Welcome", awaitToast());
        RecordedRequest request = portal.takeRequest();
        assertEquals("POST http://tsc.portal.example/android1.php HTTP/1.1", request.getRequestLine());
        // OkHttp form-encodes the fields, the space as %20 and & as %26, so the password arrives
        // as one value.
        assertEquals("u=john%20doe&p=s%26cret", request.getBody().readUtf8());
        SharedPreferences user = app.getSharedPreferences("USER_PREF", Context.MODE_PRIVATE);
        assertEquals("john doe", user.getString("NAME", null));
        assertEquals("s&cret", user.getString("PASSWORD", null));
        assertEquals("id-7", user.getString("IDENTIFIER", null));
        assertEquals("", user.getString("NOTIFICATION_ID", null));
        assertEquals("12", app.getSharedPreferences("NOTIFICATION_PREF", Context.MODE_PRIVATE).getString("ID", null));
        // With remember me unchecked, IS_LOGIN reads false; the default of false means unset would
        // read the same.
        assertFalse(app.getSharedPreferences("LoginPref", Context.MODE_PRIVATE).getBoolean("IS_LOGIN", false));
        assertEquals(DashboardActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void rememberMeOpensDashboardOnNextStart() throws Exception {
        portal.enqueue(new MockResponse().setBody("{\"status\":\"Welcome\",\"code\":200,\"identifier\":\"id-7\",\"notification_id\":\"0\"}"));
        signIn("john", "secret", true);
        // Waiting for the toast makes sure the sign-in reply was handled and stored before the app
        // is launched again.
        awaitToast();
        LoginActivity next = launch();
        assertEquals(DashboardActivity.class.getName(), shadowOf(next).getNextStartedActivity().getComponent().getClassName());
        assertTrue(next.isFinishing());
    }

    @Test
    public void rejectedOrFailedSignInShowsWhy() throws Exception {
        portal.enqueue(new MockResponse().setBody("{\"status\":\"Wrong password\",\"code\":401}"));
        LoginActivity activity = signIn("john", "secret", false);
        assertEquals("Wrong password", awaitToast());
        // A code other than 200 shows the server's status text, starts nothing and leaves the
        // login screen open.
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertFalse(activity.isFinishing());

        String serverError = app.getString(R.string.server_error);
        ShadowToast.reset();
        // An empty body, an HTML error page and, after shutdown, a refused connection all end in
        // the server_error string. reset clears the last toast, so each awaitToast needs a new
        // one.
        portal.enqueue(new MockResponse().setBody(""));
        signIn("john", "secret", false);
        assertEquals(serverError, awaitToast());

        ShadowToast.reset();
        portal.enqueue(new MockResponse().setBody("<html><b>Fatal error</b>: database is down</html>"));
        activity = signIn("john", "secret", false);
        assertEquals(serverError, awaitToast());
        // The progress view is hidden again after the failed reply.
        assertEquals(View.GONE, activity.findViewById(R.id.progressView).getVisibility());

        portal.shutdown();
        ShadowToast.reset();
        activity = signIn("john", "secret", false);
        assertEquals(serverError, awaitToast());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void imeiNeedsPhoneStatePermission() {
        LoginActivity activity = launch();
        // Without READ_PHONE_STATE getIMEI returns the text Permission Denied; once the permission
        // is granted it returns TelephonyManager's device id.
        assertEquals("Permission Denied", activity.getIMEI(activity));
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId("356938035643809");
        assertEquals("356938035643809", activity.getIMEI(activity));
    }
}
