/*
 * Robolectric test of the home screen. Starting it must leave three files in internal storage and
 * one hourly repeating alarm aimed at AVUpdateNotificationReceiver. Its tiles must start the
 * matching screens, the rate tile must open a view Intent for the app's store page, and back must
 * ask for confirmation before finishing.
 */
package com.syrovia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Intent;

import com.syrovia.av.receivers.AVUpdateNotificationReceiver;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;

import cn.pedant.SweetAlert.SweetAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void homeScreenPreparesDataSchedulesReminderAndOpensScreens() throws Exception {
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        // Three files, as many as Utils ships as data files.
        assertEquals(3, activity.fileList().length);

        ShadowAlarmManager alarms = shadowOf(activity.getSystemService(AlarmManager.class));
        // A second start must still leave one alarm rather than scheduling another.
        Robolectric.setupActivity(MainActivity.class);
        assertEquals(1, alarms.getScheduledAlarms().size());
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.getScheduledAlarms().get(0);
        assertEquals(AlarmManager.INTERVAL_HOUR, alarm.getIntervalMs());
        // The PendingIntent's saved Intent shows which receiver the alarm fires.
        assertEquals(AVUpdateNotificationReceiver.class.getName(),
                shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName());

        // Tiles and screens are paired by index; each click must start the screen at the same
        // position.
        int[] tiles = {R.id.image_scan, R.id.layout_setting, R.id.layout_vub, R.id.scan_layout};
        Class<?>[] screens = {ScanActivity.class, SettingsActivity.class,
                VulnerabilitiesActivity.class, ScanFilesActivity.class};
        for (int i = 0; i < tiles.length; i++) {
            activity.findViewById(tiles[i]).performClick();
            assertEquals(screens[i].getName(),
                    shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        }
        activity.findViewById(R.id.layout_rate).performClick();
        Intent rate = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, rate.getAction());
        assertEquals("https://play.google.com/store/apps/details?id=com.syrovia", rate.getDataString());

        activity.onBackPressed();
        SweetAlertDialog dialog = (SweetAlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // Pressing the dialog's cancel button is what finishes the activity.
        dialog.findViewById(cn.pedant.SweetAlert.R.id.cancel_button).performClick();
        assertTrue(activity.isFinishing());
    }
}
