package com.elrivan.sjsolutionz.notificationService;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Starts NotificationService again, with the extras of the "YouWillNeverKillMe" broadcast that
 * the service sends when it is destroyed.
 */
public class RestartServiceReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        // Copies every extra, so the restarted service gets the identifier, notification_id and
        // time it ran with.
        context.startService(new Intent(context, NotificationService.class).putExtras(intent));
    }
}
