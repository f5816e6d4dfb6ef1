/*
 * Robolectric tests that drive ScanActivity end to end. They install fake apps with fake cache
 * sizes and let the scan run on its worker thread. Then they open the Intent it hands to
 * ScanResultsActivity and read the shown list and cache total. They also check the status saved
 * afterwards and AppPrefs' day-long scan-age rule.
 */
package com.syrovia;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.usage.StorageStats;
import android.app.usage.StorageStatsManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.os.Process;
import android.os.storage.StorageManager;
import android.text.format.Formatter;
import android.widget.TextView;

import com.syrovia.preferences.AppPrefs;
import com.syrovia.utils.Utils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class ScanActivityTest {

    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * Registers the package with the shadow PackageManager and gives it storage stats, so
     * AppsScanManager.cacheBytes reads back cacheBytes for it.
     */
    private void install(String packageName, String label, long cacheBytes) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = packageName;
        info.applicationInfo.nonLocalizedLabel = label;
        shadowOf(context.getPackageManager()).installPackage(info);
        StorageStats stats = new StorageStats();
        stats.cacheBytes = cacheBytes;
        shadowOf(context.getSystemService(StorageStatsManager.class))
                .addStorageStats(StorageManager.UUID_DEFAULT, packageName, Process.myUserHandle(), stats);
    }

    /** Runs what a worker thread posts to the main thread until the condition holds (10 s at most). */
    static void idleUntil(BooleanSupplier condition) throws InterruptedException {
        // Robolectric's main looper runs posted work only when idled, so the loop sleeps, idles
        // and rechecks; assertTrue fails the test after 10000 ms.
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** Runs the scan as the home screen starts it; returns what the results screen shows. */
    private String[] scan() throws InterruptedException {
        // The scan reads its blacklist from internal storage, so the data files are copied first.
        Utils.copyAssets(context);
        ScanActivity activity = Robolectric.setupActivity(ScanActivity.class);
        // Waiting until ScanActivity is finishing means the scan has ended and the results Intent
        // has been started.
        idleUntil(activity::isFinishing);
        Intent results = shadowOf(activity).getNextStartedActivity();
        ScanResultsActivity shown = Robolectric.buildActivity(ScanResultsActivity.class, results).setup().get();
        return new String[] {((TextView) shown.findViewById(R.id.tv_apps)).getText().toString(),
                ((TextView) shown.findViewById(R.id.tv_cache)).getText().toString()};
    }

    @Test
    public void blacklistedAppIsHandedToResultsWithSummedCache() throws Exception {
        install("com.example.notes", "Notes", 1000);
        install("com.example.fakebank", "Fake Bank", 3000);
        // Both apps' caches add up, 1000 + 3000 = 4000 bytes, but only Fake Bank is listed, and a
        // found threat leaves the status at STATUS_ERROR.
        assertArrayEquals(new String[] {"Fake Bank (com.example.fakebank)",
                Formatter.formatShortFileSize(context, 4000)}, scan());
        assertEquals("STATUS_ERROR", AppPrefs.getInstance(context).getStatus());
    }

    @Test
    public void scanWithoutBlacklistedAppsIsOk() throws Exception {
        install("com.example.notes", "Notes", 0);
        // With no threats the results show the no-threats text, the status becomes STATUS_OK, and
        // the new scan time makes the last scan recent.
        assertEquals(context.getString(R.string.no_threats_found), scan()[0]);
        assertEquals("STATUS_OK", AppPrefs.getInstance(context).getStatus());
        assertFalse(AppPrefs.getInstance(context).getLongTimeSinceScan());
    }

    @Test
    public void statusAndScanAgeRules() {
        AppPrefs prefs = AppPrefs.getInstance(context);
        // With nothing stored, the status defaults to STATUS_WARNING, and a missing scan time
        // counts as both first run and long ago.
        assertEquals("STATUS_WARNING", prefs.getStatus());
        assertTrue(prefs.getFirstRun());
        assertTrue(prefs.getLongTimeSinceScan());

        // A minute past the day-long limit is long ago; a minute short of it, below, is not.
        prefs.setScanTime(System.currentTimeMillis() - AppPrefs.LONG_TIME_SINCE_SCAN - 60000);
        assertFalse(prefs.getFirstRun());
        assertTrue(prefs.getLongTimeSinceScan());

        prefs.setScanTime(System.currentTimeMillis() - AppPrefs.LONG_TIME_SINCE_SCAN + 60000);
        assertFalse(prefs.getLongTimeSinceScan());
    }
}
