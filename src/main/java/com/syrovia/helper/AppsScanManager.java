/*
 * One shared instance: getInstance refreshes its PackageManager and Context, the caller sets a
 * listener, and scanApps runs scan on a worker thread through ScanManager. The worker loads the
 * blacklisted package names, reads each installed app's label and cache size, and posts a start,
 * one progress update per app and a completion, each carrying running totals.
 */
package com.syrovia.helper;

import android.app.usage.StorageStatsManager;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Process;
import android.os.storage.StorageManager;
import android.util.Log;

import com.syrovia.adapter.AppsListItem;
import com.syrovia.utils.Utils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Scans the installed apps on a background thread against blacklist_apps.xml and sums their cache,
 * calling back on the main thread.
 */
public class AppsScanManager extends ScanManager<AppsScanManager.OnActionListener> {

    public interface OnActionListener {
        void onScanStarted(int appsCount);

        void onScanProgressUpdated(int current, int max, String currentPackageName,
                long cacheCount, int detectedThreats);

        void onScanCompleted(ArrayList<AppsListItem> apps, long cacheCount, int detectedThreats);

        void onCleanStarted();

        void onCleanCompleted(long cacheSize);
    }

    private static AppsScanManager instance;

    private PackageManager packageManager;

    /**
     * Each call overwrites packageManager and context, so the next scan uses the latest caller's.
     */
    public static synchronized AppsScanManager getInstance(PackageManager packageManager,
            Context context) {
        if (instance == null) {
            instance = new AppsScanManager();
        }
        instance.packageManager = packageManager;
        instance.context = context;
        return instance;
    }

    public void scanApps() {
        start();
    }

    @Override
    protected void scan() {
        // A blacklist that can't be read leaves the set empty, so the scan still runs and finds no
        // threats.
        Set<String> blacklist = new HashSet<>();
        try {
            for (Map<String, String> entry : Utils.readEntries(context, "blacklist_apps.xml")) {
                blacklist.add(entry.get("package"));
            }
        } catch (IOException e) {
            Log.e("AppsScanManager", "No apps blacklist", e);
        }
        List<ApplicationInfo> apps = packageManager.getInstalledApplications(0);
        int max = apps.size();
        post(() -> listener.onScanStarted(max));

        ArrayList<AppsListItem> items = new ArrayList<>();
        long cache = 0;
        int threats = 0;
        for (ApplicationInfo app : apps) {
            // Checked before each app; a killed or replaced scan returns without posting its
            // completion.
            if (killed()) {
                return;
            }
            AppsListItem item = new AppsListItem(app.packageName,
                    packageManager.getApplicationLabel(app).toString(), cacheBytes(app.packageName),
                    blacklist.contains(app.packageName));
            items.add(item);
            cache += item.getCacheSize();
            threats += item.getIsBlackListedApp() ? 1 : 0;
            // The lambdas run later on the main thread, so they get copies of this step's totals
            // rather than the changing locals. With caches 1000 and 3000 and only the second app
            // blacklisted, the updates carry count, total, cache and threats as (1, 2, 1000, 0)
            // and then (2, 2, 4000, 1).
            int current = items.size(), threatsSoFar = threats;
            long cacheSoFar = cache;
            post(() -> listener.onScanProgressUpdated(current, max, app.packageName,
                    cacheSoFar, threatsSoFar));
        }
        long cacheTotal = cache;
        int threatsTotal = threats;
        post(() -> listener.onScanCompleted(items, cacheTotal, threatsTotal));
    }

    /** The app's cache in bytes, or 0 where the SDK can't tell or the system refuses. */
    private long cacheBytes(String packageName) {
        // StorageStatsManager exists only from Android O on, so older devices report 0 for every
        // app.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            return 0;
        }
        try {
            StorageStatsManager stats = context.getSystemService(StorageStatsManager.class);
            return stats.queryStatsForPackage(StorageManager.UUID_DEFAULT, packageName,
                    Process.myUserHandle()).getCacheBytes();
        } catch (PackageManager.NameNotFoundException | IOException | SecurityException e) {
            return 0;
        }
    }
}
