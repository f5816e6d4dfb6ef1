package com.syrovia.preferences;

import android.app.AlarmManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/** The scan status, last scan time and reminder setting, kept where the settings screen keeps it. */
public class AppPrefs {

    /** A last scan older than this is a long time ago. */
    public static final long LONG_TIME_SINCE_SCAN = AlarmManager.INTERVAL_DAY;
    private static final String KEY_REMINDERS = "reminders";
    private static final String KEY_STATUS = "status";
    private static final String KEY_SCAN_TIME = "scan_time";

    private final SharedPreferences prefs;

    private AppPrefs(Context context) {
        prefs = PreferenceManager.getDefaultSharedPreferences(context);
    }

    /** The system keeps one copy of the preferences, so each instance reads the same values. */
    public static AppPrefs getInstance(Context context) {
        return new AppPrefs(context);
    }

    public String getStatus() {
        return prefs.getString(KEY_STATUS, "STATUS_WARNING");
    }

    public void setStatus(String status) {
        prefs.edit().putString(KEY_STATUS, status).apply();
    }

    public void setScanTime(long time) {
        prefs.edit().putLong(KEY_SCAN_TIME, time).apply();
    }

    public boolean getFirstRun() {
        return !prefs.contains(KEY_SCAN_TIME);
    }

    public boolean getLongTimeSinceScan() {
        return getFirstRun()
                || System.currentTimeMillis() - prefs.getLong(KEY_SCAN_TIME, 0) > LONG_TIME_SINCE_SCAN;
    }

    public boolean getRemindersOn() {
        return prefs.getBoolean(KEY_REMINDERS, true);
    }
}
