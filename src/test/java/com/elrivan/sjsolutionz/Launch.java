/*
 * Drives the installed app under Robolectric as a scripted session. It opens the launcher activity
 * and, when -Dname is given, fills in and submits the sign-in form. For -Dseconds it then pumps
 * the main looper and prints each new toast, each activity or service the app starts, and each
 * changed notification. show builds and prints one activity, and print walks its view tree the way
 * a user would read the screen.
 */
package com.elrivan.sjsolutionz;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.TextView;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/**
 * Runs the app in its host as a phone and its user would, against the servers at -Dserver, and
 * prints what the user sees (README: "Try it").
 */
@RunWith(RobolectricTestRunner.class)
public class Launch {
    private final Context app = RuntimeEnvironment.getApplication();

    @Test
    public void run() throws Exception {
        String server = System.getProperty("server", "127.0.0.1:8089");
        System.setProperty("http.proxyHost", server.split(":")[0]);
        System.setProperty("http.proxyPort", server.split(":")[1]);
        System.setProperty("notifications.url", "http://" + server + "/");
        // Retrofit picks its Android platform, which calls back on the main looper, when
        // java.vm.name is Dalvik.
        System.setProperty("java.vm.name", "Dalvik");

        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Activity login = show(launcher);
        // Without -Dname the session ends after printing the login screen.
        String name = System.getProperty("name");
        if (name == null) {
            return;
        }
        ((TextView) login.findViewById(R.id.et_email)).setText(name);
        ((TextView) login.findViewById(R.id.et_password)).setText(System.getProperty("password", ""));
        ((CheckBox) login.findViewById(R.id.cb_remember_me)).setChecked(Boolean.getBoolean("remember"));
        System.out.println("> tap Sign in");
        login.findViewById(R.id.btn_login).performClick();
        print(login.findViewById(android.R.id.content), "");

        int toasts = ShadowToast.shownToastCount();
        Notification shown = null;
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // Runs for -Dseconds, 30 by default, converted to milliseconds; each pass sleeps 100 ms.
        long end = System.currentTimeMillis() + 1000L * Integer.getInteger("seconds", 30);
        for (int startId = 1; System.currentTimeMillis() < end; Thread.sleep(100)) {
            // Idling runs the main-thread work queued during the sleep, including callbacks posted
            // from network threads.
            shadowOf(Looper.getMainLooper()).idle();
            for (; toasts < ShadowToast.shownToastCount(); toasts++) {
                System.out.println("Toast: " + ShadowToast.getTextOfLatestToast());
            }
            // Robolectric only records started activities and services, so the loop creates them
            // itself, one of each per pass. Each service gets the next startId, counting from 1.
            Intent activity = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            if (activity != null) {
                show(activity);
            }
            Intent service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
            if (service != null) {
                System.out.println("Service started: " + service.getComponent().getShortClassName());
                Robolectric.buildService(Class.forName(service.getComponent().getClassName()).asSubclass(Service.class), service)
                        .create().startCommand(0, startId++);
            }
            // shown is the last notification printed. A notification prints when it is a different
            // object from that one, with its big title and inbox lines.
            for (Notification notification : shadowOf(notifications).getAllNotifications()) {
                if (notification != shown) {
                    shown = notification;
                    System.out.println("Notification: " + notification.extras.getCharSequence(Notification.EXTRA_TITLE_BIG)
                            + " " + Arrays.toString(notification.extras.getCharSequenceArray(Notification.EXTRA_TEXT_LINES)));
                }
            }
        }
    }

    /** Creates the activity that the intent names, as Android would, and prints its screen. */
    private Activity show(Intent intent) throws ClassNotFoundException {
        // setup runs the activity through create, start, resume and visible. An activity that
        // finishes during this, such as a login screen forwarding a remembered user, prints as
        // finished.
        Activity activity = Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent)
                .setup().get();
        System.out.println("== " + activity.getClass().getSimpleName() + (activity.isFinishing() ? " (finished)" : ""));
        print(activity.findViewById(android.R.id.content), "");
        return activity;
    }

    /**
     * Prints visible views depth-first, with two more spaces of indent per level; a view that is
     * not VISIBLE is skipped along with its children.
     */
    private static void print(View view, String indent) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof WebView) {
            System.out.println(indent + "WebView " + shadowOf((WebView) view).getLastLoadedUrl());
        } else if (view instanceof TextView) {
            TextView text = (TextView) view;
            // Applying the transformation method prints a password field masked, as on screen.
            // Empty text falls back to the hint, a checked box gets [x], and any set error is
            // appended.
            CharSequence shown = text.getText().length() > 0 && text.getTransformationMethod() != null
                    ? text.getTransformationMethod().getTransformation(text.getText(), text) : text.getText();
            System.out.println(indent + view.getClass().getSimpleName() + " \"" + (shown.length() > 0 ? shown : text.getHint()) + "\""
                    + (view instanceof CheckBox && ((CheckBox) view).isChecked() ? " [x]" : "")
                    + (text.getError() != null ? "  error: " + text.getError() : ""));
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i), indent + "  ");
            }
        } else {
            System.out.println(indent + view.getClass().getSimpleName());
        }
    }
}
