/*
 * Shows the preference screen from R.xml.settings under an action bar whose up arrow finishes the
 * activity, returning to whichever screen opened it.
 */
package com.syrovia;

import android.os.Bundle;
import android.preference.PreferenceActivity;
import android.view.MenuItem;

/** The app's one setting: scan reminders on or off, read through AppPrefs. */
public class SettingsActivity extends PreferenceActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getActionBar().setDisplayHomeAsUpEnabled(true);
        addPreferencesFromResource(R.xml.settings);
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
