/*
 * Runs a background service that polls a server about every 20 seconds and posts a system
 * notification for each returned item whose numeric id is above the last id stored in shared
 * preferences. A Timer thread fires TimeDisplay, which hands the work to the main thread through
 * mHandler; there the connectivity check runs and getNotificationRetro enqueues a form POST whose
 * callback calls notifyThis. The identifier and notification_id from the start intent and the
 * stored "ID" preference are the state shared across these steps. When the task is removed or the
 * service destroyed, it schedules a restart by alarm or broadcasts for one, carrying the current
 * values through withExtras.
 */
package com.elrivan.sjsolutionz.notificationService;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.app.TaskStackBuilder;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.SystemClock;
import android.support.annotation.Nullable;
import android.support.annotation.RequiresApi;
import android.util.Log;
import android.widget.Toast;

import com.elrivan.sjsolutionz.APIModels.NotificationResponse;
import com.elrivan.sjsolutionz.R;
import com.elrivan.sjsolutionz.activities.DashboardActivity;
import com.elrivan.sjsolutionz.utils.AppUtils;

import es.dmoral.toasty.Toasty;

import java.util.Timer;
import java.util.TimerTask;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

/**
 * Notification.Builder.build and InboxStyle need API 16, hence the JELLY_BEAN floor.
 */
@RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN)
public class NotificationService extends Service {

    /**
     * Poll period in milliseconds; scheduleAtFixedRate reads it once in onCreate, before
     * onStartCommand overwrites it from the "time" extra.
     */
    public int notify = 20000;

    private String identifier;


    /**
     * Created with no Looper argument, so it binds to the thread that builds the service, the main
     * thread, letting timer ticks run UI work such as toasts there.
     */
    private Handler mHandler = new Handler();
    private SharedPreferences notitficationPref;
    private SharedPreferences.Editor notitficationPrefEditor;
    private Timer mTimer = null;

    /**
     * Together with the tag "City Track" in notifyThis, this fixed id makes each new notification
     * replace the previous one instead of stacking.
     */
    private final int NOTIFICATION_ID = 237;
    private static final String ID = "com.elrivan";
    private Context mContext;
    private static final String CHANNEL_ID = "com.elrivan.channelId";
    private SharedPreferences userPref;
    private SharedPreferences.Editor userPrefEditor;
    private String notification_id;
    /**
     * Kept for the service's lifetime, so every notifyThis call appends another line; the replaced
     * notification shows all messages received since the service started.
     */
    Notification.InboxStyle inboxStyle = new Notification.InboxStyle();




    @Override
    public void onCreate() {
        notitficationPref = getApplicationContext().getSharedPreferences("NOTIFICATION_PREF", MODE_PRIVATE);
        notitficationPrefEditor = notitficationPref.edit();
        userPref = getApplicationContext().getSharedPreferences("USER_PREF", MODE_PRIVATE);
        userPrefEditor = userPref.edit();
        if (mTimer != null) {
            mTimer.cancel();
        } else {
            mTimer = new Timer();
        }
        // Delay 0 runs the first poll immediately, then one every notify milliseconds measured
        // from the planned start, not from when the last poll ended.
        mTimer.scheduleAtFixedRate(new TimeDisplay(), 0, notify);
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        // Returning null below means clients cannot bind; reading the extras here only refreshes
        // the polling values.
        identifier = intent.getExtras().getString("identifier");
        notification_id = intent.getExtras().getString("notification_id");
        notify = intent.getExtras().getInt("time");

        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        identifier = intent.getExtras().getString("identifier");
        notification_id = intent.getExtras().getString("notification_id");
        notify = intent.getExtras().getInt("time");
        // After the system kills the service it restarts it with this same intent.
        return START_REDELIVER_INTENT;
    }

    /**
     * Adds the running values, so that a restart starts with them.
     */
    private Intent withExtras(Intent intent) {
        // Copies the three polling values onto the intent so whichever path restarts the service,
        // alarm or broadcast, hands them back to onStartCommand.
        return intent.putExtra("identifier", identifier).putExtra("notification_id", notification_id).putExtra("time", notify);
    }

    class TimeDisplay extends TimerTask {

        @Override
        public void run() {
            mHandler.post(new Runnable() {
                @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN)
                @Override
                public void run() {
                    Log.d("service is ", "running");
                    // The check and toast run on the main thread because of mHandler.post; with no
                    // network the tick is skipped and the next tick tries again.
                    if (AppUtils.isNetworkConnected(NotificationService.this)) {
                        getNotificationRetro(identifier, notification_id);
                    } else {
                        Toasty.warning(NotificationService.this, "No Internet", Toast.LENGTH_SHORT, true).show();
                    }
                }
            });
        }
    }

    @Override
    public void onTaskRemoved(Intent rootIntent) {
        // Schedule a restart of this service shortly after the task is removed
        PendingIntent restartServicePendingIntent = PendingIntent.getService(this, 1,
                withExtras(new Intent(getApplicationContext(), NotificationService.class)), PendingIntent.FLAG_ONE_SHOT);
        AlarmManager alarmService = (AlarmManager) getSystemService(ALARM_SERVICE);
        // ELAPSED_REALTIME_WAKEUP fires 5 seconds from now even if the device sleeps;
        // FLAG_ONE_SHOT lets the pending intent start the service once.
        alarmService.set(AlarmManager.ELAPSED_REALTIME_WAKEUP, SystemClock.elapsedRealtime() + 5000, restartServicePendingIntent);
        super.onTaskRemoved(rootIntent);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        mTimer.cancel();
        // Broadcast for RestartServiceReceiver to restart the service.
        Intent broadcastIntent = withExtras(new Intent("YouWillNeverKillMe").setPackage(getPackageName()));
        sendBroadcast(broadcastIntent);

    }

    public interface ApiInterface {
        @FormUrlEncoded
        @POST("push_notification.php")
        Call<NotificationResponse> getNotification(@Field("notification_id") String notification_id, @Field("identifier") String identifier);
    }

    public static class ApiClient {

        /**
         * Overridable by the notifications.url system property; Retrofit rejects a base URL that
         * does not end in "/".
         */
        public static final String BASE_URL = System.getProperty("notifications.url", "https://notifications.example/");
        private static Retrofit retrofit = null;


        /**
         * Builds the Retrofit instance on first call and reuses it; the only caller runs on the
         * main thread.
         */
        public static Retrofit getClient() {
            if (retrofit == null) {
                retrofit = new Retrofit.Builder()
                        .baseUrl(BASE_URL)
                        .addConverterFactory(GsonConverterFactory.create())
                        .build();
            }
            return retrofit;
        }
    }

    private void getNotificationRetro(final String identifier, final String notification_id) {
        final ApiInterface mApiInterface = ApiClient.getClient().create(NotificationService.ApiInterface.class);
        // Argument order matches the interface: notification_id first, then identifier.
        Call<NotificationResponse> userCall = mApiInterface.getNotification(notification_id, identifier);
        // enqueue returns at once; on Android Retrofit runs these callbacks on the main thread, so
        // the toasts and notifications below are posted from there.
        userCall.enqueue(new Callback<NotificationResponse>() {
            @Override
            public void onResponse(Call<NotificationResponse> call, Response<NotificationResponse> response) {
                if (response.body() == null) {
                    // A non-2xx response has no body.
                    onFailure(call, new IllegalStateException("HTTP " + response.code()));
                    return;
                }
                Log.d("service retro call ", response.body().data.toString());
                if (response.body().status.equals("true")&& response.body().data.size()!=0) {

                    for (int i = 0; i < response.body().data.size(); i++) {
                        // The stored id is re-read for each item, so order matters: stored "5" and
                        // items 4, 6, 7 notify 6 then 7 and store "7"; items 7, 6 notify only 7. A
                        // missing preference counts as "0"; a non-numeric id throws
                        // NumberFormatException.
                        if (Integer.parseInt(notitficationPref.getString("ID", "0")) < Integer.parseInt(response.body().data.get(i).id)) {
                            notifyThis(response.body().data.get(i).type, response.body().data.get(i).message);
                            // Saving inside the loop means a later poll will not repeat an item
                            // already shown.
                            notitficationPrefEditor.putString("ID", response.body().data.get(i).id);
                            notitficationPrefEditor.commit();
                            notitficationPrefEditor.apply();

                        }
                    }
                }
            }

            @Override
            public void onFailure(Call<NotificationResponse> call, Throwable t) {
                Toasty.error(NotificationService.this, "Server Error", Toast.LENGTH_SHORT, true).show();
            }
        });

    }

    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN)
    private void addNotification(String title, String message) {
        // This local 0 shadows the field's 237, so these notifications use id 0 and do not replace
        // those from notifyThis.
        final int NOTIFICATION_ID = 0;
        Intent resultIntent = new Intent(getApplicationContext(), DashboardActivity.class);
        TaskStackBuilder stackBuilder = TaskStackBuilder.create(getApplicationContext());
        stackBuilder.addParentStack(DashboardActivity.class);
        stackBuilder.addNextIntent(resultIntent);
        // FLAG_UPDATE_CURRENT keeps one pending intent for request code 0 and refreshes its extras
        // on each call.
        PendingIntent resultPendingIntent = stackBuilder.getPendingIntent(NOTIFICATION_ID, PendingIntent.FLAG_UPDATE_CURRENT);

        Notification.Builder notificationBuilder = new Notification.Builder(getApplicationContext())
                .setContentTitle(title).setContentText(message).
                        setSmallIcon(R.mipmap.ic_launcher).setContentIntent(resultPendingIntent);
        Notification notification = notificationBuilder.build();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            notificationBuilder.setChannelId(CHANNEL_ID);
        }

        NotificationManager notificationManager =
                (NotificationManager) getApplicationContext().getSystemService(NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            int importance = NotificationManager.IMPORTANCE_DEFAULT;
            NotificationChannel notificationChannel = new NotificationChannel(CHANNEL_ID, "NotificationDemo", importance);
            // Creating a channel that already exists does not duplicate it, so calling this on
            // every notification is harmless.
            notificationManager.createNotificationChannel(notificationChannel);
        }
        notificationManager.notify(NOTIFICATION_ID, notification);
    }

    public void notifyThis(String title, String message) {
        Notification.Builder notificationBuilder;
        Notification notification;
        Intent resultIntent = new Intent(getApplicationContext(), DashboardActivity.class);
        TaskStackBuilder stackBuilder = TaskStackBuilder.create(getApplicationContext());
        stackBuilder.addParentStack(DashboardActivity.class);
        stackBuilder.addNextIntent(resultIntent);
        // Tapping opens DashboardActivity with its declared parent stack behind it, so Back goes
        // up the parent chain instead of leaving the app.
        PendingIntent resultPendingIntent = stackBuilder.getPendingIntent(0, PendingIntent.FLAG_UPDATE_CURRENT);

        NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
            notificationBuilder = new Notification.Builder(this);


        notificationBuilder.setSmallIcon(R.mipmap.app_icon);
        // Auto-cancel removes the notification when the user taps it.
        notificationBuilder.setAutoCancel(true);
        notificationBuilder.setContentIntent(resultPendingIntent);
        // The title changes to the newest message's type while lines from earlier calls stay in
        // the shared inboxStyle.
        inboxStyle.setBigContentTitle(title);
        inboxStyle.addLine(message);
        notificationBuilder.setStyle(inboxStyle);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            notificationBuilder.setChannelId(CHANNEL_ID);
        } else {
            // Below O the collapsed view gets a fixed title and text; on O and later only the
            // inbox style's title and lines are set.
            notificationBuilder.setContentTitle("City Track");
            notificationBuilder.setContentText("New Notififcation");
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            int importance = NotificationManager.IMPORTANCE_DEFAULT;
            NotificationChannel notificationChannel = new NotificationChannel(CHANNEL_ID, "NotificationDemo", importance);
            notificationManager.createNotificationChannel(notificationChannel);
        }
        notification = notificationBuilder.build();
        // Same tag and id on every call, so this replaces the notification already shown.
        notificationManager.notify("City Track", NOTIFICATION_ID, notification);
    }


}
