/*
 * Runs NotificationService under Robolectric against a MockWebServer on a fixed port. start sets
 * each service's poll period before onCreate, and idleUntil pumps the main looper. The tests cover
 * a poll that notifies only items newer than the stored ID, and the toasts for offline, HTTP-error
 * and refused polls. They also cover the restart paths: a redelivered intent, an alarm when the
 * task is removed, and a new start after destroy, after which polling stops.
 */
package com.elrivan.sjsolutionz.notificationService;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.os.SystemClock;

import com.elrivan.sjsolutionz.activities.DashboardActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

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
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class NotificationServiceTest {
    /** Fixed: ApiClient keeps the first base URL for the whole run. */
    private static final int PORT = 47321;
    private final MockWebServer server = new MockWebServer();
    private final Context app = RuntimeEnvironment.getApplication();
    private final List<ServiceController<NotificationService>> services = new ArrayList<>();
    /**
     * setProperty returns the previous java.vm.name, which stopAll puts back.
     */
    private String vmName;

    @Before
    public void startServer() throws Exception {
        // Retrofit calls back on the main thread, as on a phone.
        vmName = System.setProperty("java.vm.name", "Dalvik");
        System.setProperty("notifications.url", "http://127.0.0.1:" + PORT + "/");
        server.start(PORT);
    }

    @After
    public void stopAll() throws Exception {
        // Destroying every started service stops its polling, so no poll runs into the next test
        // or the shut-down server.
        for (ServiceController<NotificationService> service : services) {
            service.destroy();
        }
        server.shutdown();
        System.setProperty("java.vm.name", vmName);
    }

    private Intent intent() {
        return new Intent(app, NotificationService.class)
                .putExtra("identifier", "id-7").putExtra("notification_id", "5").putExtra("time", 10000);
    }

    /** Starts the service, its timer polling every given milliseconds. */
    private ServiceController<NotificationService> start(int period) {
        ServiceController<NotificationService> controller = Robolectric.buildService(NotificationService.class, intent());
        // notify is set on the instance before create, so the timer that onCreate starts polls at
        // this period in milliseconds.
        controller.get().notify = period;
        services.add(controller);
        return controller.create().startCommand(0, 1);
    }

    private void idleUntil(BooleanSupplier done) throws InterruptedException {
        // Gives up after about five seconds (200 waits of 25 ms) and fails the test if done is
        // still false.
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(done.getAsBoolean());
    }

    private void setConnected(boolean connected) {
        // Changes the state of the existing active network instead of removing it, so the service
        // sees a disconnected network rather than none.
        NetworkInfo network = ((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
        shadowOf(network).setConnectionStatus(connected ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED);
    }

    @Test
    public void pollNotifiesOnlyNewerItems() throws Exception {
        SharedPreferences pref = app.getSharedPreferences("NOTIFICATION_PREF", Context.MODE_PRIVATE);
        // A stored ID of 5 makes item 4 old. Items 6 and 7 are newer, so the notification lists
        // those two and ID advances to 7.
        pref.edit().putString("ID", "5").commit();
        server.enqueue(new MockResponse().setBody("{\"status\":\"true\",\"data\":["
                + "{\"id\":\"4\",\"type\":\"Old\",\"message\":\"Seen\"},"
                + "{\"id\":\"6\",\"type\":\"Alert\",\"message\":\"Bus late\"},"
                + "{\"id\":\"7\",\"type\":\"News\",\"message\":\"Route changed\"}]}"));
        start(50);
        idleUntil(() -> "7".equals(pref.getString("ID", null)));
        RecordedRequest request = server.takeRequest();
        if (request.getBodySize() == 0) {
            // The first poll may run before onStartCommand has set the fields, as onCreate says.
            request = server.takeRequest();
        }
        assertEquals("POST /push_notification.php HTTP/1.1", request.getRequestLine());
        assertEquals("notification_id=5&identifier=id-7", request.getBody().readUtf8());
        Notification notification = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE))
                .getNotification("City Track", 237);
        assertEquals("News", String.valueOf(notification.extras.getCharSequence(Notification.EXTRA_TITLE_BIG)));
        assertArrayEquals(new CharSequence[]{"Bus late", "Route changed"},
                notification.extras.getCharSequenceArray(Notification.EXTRA_TEXT_LINES));
        assertEquals(DashboardActivity.class.getName(),
                shadowOf(notification.contentIntent).getSavedIntent().getComponent().getClassName());
    }

    @Test
    public void offlineOrFailedPollShowsToast() throws Exception {
        setConnected(false);
        // With a 20000 ms period, only the first poll runs within each five-second wait. Offline,
        // it shows No Internet and sends nothing.
        start(20000);
        idleUntil(() -> "No Internet".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(0, server.getRequestCount());

        setConnected(true);
        // A 500 reply and, after shutdown, a refused connection both toast Server Error. reset
        // makes the second wait need a fresh toast.
        server.enqueue(new MockResponse().setResponseCode(500));
        start(20000);
        idleUntil(() -> "Server Error".equals(ShadowToast.getTextOfLatestToast()));

        ShadowToast.reset();
        server.shutdown();
        start(20000);
        idleUntil(() -> "Server Error".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void restartsCarryTheRunningExtrasAndDestroyStopsThePoll() throws Exception {
        setConnected(false);
        ServiceController<NotificationService> controller = start(50);
        // START_REDELIVER_INTENT makes the system restart a killed service with its last intent.
        assertEquals(Service.START_REDELIVER_INTENT, controller.get().onStartCommand(intent(), 0, 2));

        controller.get().onTaskRemoved(null);
        ScheduledAlarm alarm = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getNextScheduledAlarm();
        // Removing the task schedules an alarm 5000 ms ahead on the elapsed-realtime clock. Its
        // PendingIntent restarts the service with the running extras.
        assertEquals(SystemClock.elapsedRealtime() + 5000, alarm.getTriggerAtMs());
        assertRestart(shadowOf(alarm.operation).getSavedIntent());

        // Two toasts show that the 50 ms poll ran at least twice while offline before destroy.
        idleUntil(() -> ShadowToast.shownToastCount() >= 2);
        controller.destroy();
        shadowOf(Looper.getMainLooper()).idle();
        // After destroy and an idle, a start of NotificationService is recorded carrying the same
        // three extras.
        assertRestart(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService());
        int shown = ShadowToast.shownToastCount();
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
        // No new toast in 300 ms, six poll periods, shows that destroy stopped the timer.
        assertEquals(shown, ShadowToast.shownToastCount());
    }

    private void assertRestart(Intent intent) {
        assertEquals(NotificationService.class.getName(), intent.getComponent().getClassName());
        assertEquals("id-7", intent.getStringExtra("identifier"));
        assertEquals("5", intent.getStringExtra("notification_id"));
        assertEquals(10000, intent.getIntExtra("time", 0));
    }
}
