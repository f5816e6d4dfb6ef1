/*
 * Checks through Robolectric that the update receiver posts a scan reminder only when reminders
 * are enabled and the last scan is old. The helper clears all notifications, delivers an empty
 * intent and counts what was posted, so each count covers that one delivery. The test walks three
 * states in order: initial prefs, a scan just now, then an old scan with reminders unchecked.
 */
package com.syrovia.av.receivers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.preference.CheckBoxPreference;

import com.syrovia.ScanActivity;
import com.syrovia.SettingsActivity;
import com.syrovia.preferences.AppPrefs;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNotificationManager;

@RunWith(RobolectricTestRunner.class)
public class AVUpdateNotificationReceiverTest {

    private final Context context = RuntimeEnvironment.getApplication();
    private final NotificationManager manager = context.getSystemService(NotificationManager.class);
    private final ShadowNotificationManager notifications = shadowOf(manager);

    private int remind() {
        manager.cancelAll();
        new AVUpdateNotificationReceiver().onReceive(context, new Intent());
        return notifications.size();
    }

    @Test
    public void remindsOnlyWhenRemindersAreOnAndTheScanIsOld() {
        assertEquals(1, remind());
        // The reminder's pending intent must open ScanActivity tagged with the scan-notification
        // origin extra, which is how that screen can tell it was reached from this notification.
        Intent opens = shadowOf(notifications.getAllNotifications().get(0).contentIntent).getSavedIntent();
        assertEquals(ScanActivity.class.getName(), opens.getComponent().getClassName());
        assertEquals(ScanActivity.ORIGIN_SCAN_NOTIF, opens.getStringExtra(ScanActivity.EXTRA_ORIGIN));

        AppPrefs.getInstance(context).setScanTime(System.currentTimeMillis());
        assertEquals(0, remind());

        // Setting the scan time back to 0 makes the scan old again, so the final zero count can
        // come only from unchecking the reminders preference, which starts out checked.
        AppPrefs.getInstance(context).setScanTime(0);
        SettingsActivity settings = Robolectric.setupActivity(SettingsActivity.class);
        CheckBoxPreference reminders = (CheckBoxPreference) settings.findPreference("reminders");
        assertTrue(reminders.isChecked());
        reminders.setChecked(false);
        assertEquals(0, remind());
    }
}
