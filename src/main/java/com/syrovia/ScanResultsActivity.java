/*
 * Fills two text views in onCreate from the launching Intent's extras: the cache byte count,
 * formatted as a short size, and the blacklisted apps, one per line. The up arrow just finishes
 * the screen.
 */
package com.syrovia;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.format.Formatter;
import android.view.MenuItem;
import android.widget.TextView;

import com.syrovia.adapter.AppsListItem;

import java.util.ArrayList;

/** Shows the apps' cache total and the blacklisted apps that ScanActivity found. */
public class ScanResultsActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_scan_results);
        getActionBar().setDisplayHomeAsUpEnabled(true);

        Intent intent = getIntent();
        // An absent extra reads as 0 and shows as a zero size.
        long cache = intent.getLongExtra(ScanActivity.EXTRA_APPS_CACHE, 0);
        ((TextView) findViewById(R.id.tv_cache)).setText(Formatter.formatShortFileSize(this, cache));

        ArrayList<AppsListItem> apps =
                intent.getParcelableArrayListExtra(ScanActivity.EXTRA_BLACK_APPS_LIST);
        // Each app becomes a line such as "Fake Bank (com.example.fakebank)"; trim drops the last
        // newline, and an empty list shows the no-threats text instead.
        StringBuilder text = new StringBuilder();
        for (AppsListItem app : apps) {
            text.append(app.getLabel()).append(" (").append(app.getPackageName()).append(")\n");
        }
        ((TextView) findViewById(R.id.tv_apps)).setText(
                apps.isEmpty() ? getString(R.string.no_threats_found) : text.toString().trim());
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            this.finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
