/*
 * Builds its text in onCreate: for each entry of the vulnerabilities data file it reads the named
 * system setting and keeps the entry's title and description when the current value matches. The
 * up arrow finishes the screen.
 */
package com.syrovia;

import android.app.Activity;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;
import android.view.MenuItem;
import android.widget.TextView;

import com.syrovia.utils.Utils;

import java.io.IOException;
import java.util.Map;

/** Lists the weaknesses in vulnerabilities.xml that the device's current settings have. */
public class VulnerabilitiesActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_vulnerabilities);
        getActionBar().setDisplayHomeAsUpEnabled(true);

        StringBuilder found = new StringBuilder();
        try {
            for (Map<String, String> entry : Utils.readEntries(this, "vulnerabilities.xml")) {
                String key = entry.get("key");
                // A table of "secure" reads Settings.Secure; any other table, or none, reads
                // Settings.Global.
                String value = "secure".equals(entry.get("table"))
                        ? Settings.Secure.getString(getContentResolver(), key)
                        : Settings.Global.getString(getContentResolver(), key);
                // Matching is exact string equality, so a setting that is unset comes back null
                // and never matches.
                if (entry.get("value").equals(value)) {
                    found.append(entry.get("title")).append('\n')
                            .append(entry.get("description")).append("\n\n");
                }
            }
        } catch (IOException e) {
            // readEntries either returns the whole list or throws before the loop starts, so after
            // this nothing was found and the no-vulnerabilities text shows.
            Log.e("Vulnerabilities", "Could not read vulnerabilities.xml", e);
        }
        ((TextView) findViewById(R.id.tv_vulnerabilities)).setText(found.length() == 0
                ? getString(R.string.no_vulnerabilities_found) : found.toString().trim());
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
