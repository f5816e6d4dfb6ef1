/*
 * Checks through Robolectric that the vulnerabilities screen lists exactly the issues the device
 * settings imply. With only USB debugging on, its text is that one entry's title and explanation;
 * with it off, the screen shows the no-findings string.
 */
package com.syrovia;

import static org.junit.Assert.assertEquals;

import android.content.ContentResolver;
import android.content.Context;
import android.provider.Settings;
import android.widget.TextView;

import com.syrovia.utils.Utils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class VulnerabilitiesActivityTest {

    /**
     * Builds a fresh activity on every call, so the text reflects the settings as they are at that
     * moment rather than when an earlier activity was created.
     */
    private static String shown() {
        VulnerabilitiesActivity activity = Robolectric.setupActivity(VulnerabilitiesActivity.class);
        return ((TextView) activity.findViewById(R.id.tv_vulnerabilities)).getText().toString();
    }

    @Test
    public void listsOnlyTheWeaknessesThatTheSettingsHave() {
        Context context = RuntimeEnvironment.getApplication();
        Utils.copyAssets(context);
        ContentResolver resolver = context.getContentResolver();
        Settings.Global.putInt(resolver, "adb_enabled", 1);
        Settings.Secure.putInt(resolver, "install_non_market_apps", 0);
        Settings.Global.putInt(resolver, "development_settings_enabled", 0);
        assertEquals("USB debugging is on\n"
                + "A computer connected by USB can install apps and read data.", shown());

        Settings.Global.putInt(resolver, "adb_enabled", 0);
        assertEquals(context.getString(R.string.no_vulnerabilities_found), shown());
    }
}
