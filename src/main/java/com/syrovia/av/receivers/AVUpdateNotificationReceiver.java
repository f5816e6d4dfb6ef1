/*
 * On each broadcast it reads AppPrefs and, when reminders are on and the last scan is more than a
 * day old or never happened, posts a notification whose tap opens ScanActivity.
 */
package com.syrovia.av.receivers;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.syrovia.R;
import com.syrovia.ScanActivity;
import com.syrovia.preferences.AppPrefs;

/** Woken hourly by MainActivity's alarm: reminds to scan when reminders are on and it is time. */
public class AVUpdateNotificationReceiver extends BroadcastReceiver {

    /**
     * A fixed id, so a new reminder replaces the one still showing rather than adding another.
     */
    private static final int NOTIFICATION_ID = 1;

    @Override
    public void onReceive(Context context, Intent intent) {
        AppPrefs preferences = AppPrefs.getInstance(context);
        if (!preferences.getRemindersOn() || !preferences.getLongTimeSinceScan()) {
            return;
        }
        // The origin extra tells ScanActivity it was opened from this notification.
        Intent scan = new Intent(context, ScanActivity.class)
                .putExtra(ScanActivity.EXTRA_ORIGIN, ScanActivity.ORIGIN_SCAN_NOTIF);
        // Tapping it opens the scan and, through setAutoCancel, dismisses it.
        Notification notification = new Notification.Builder(context)
                .setSmallIcon(R.drawable.ic_status_warning)
                .setContentTitle(context.getString(R.string.app_name))
                .setContentText(context.getString(R.string.long_time_since_last_scan))
                .setContentIntent(PendingIntent.getActivity(context, 0, scan, 0))
                .setAutoCancel(true)
                .build();
        NotificationManager manager =
                (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        manager.notify(NOTIFICATION_ID, notification);
    }
}
