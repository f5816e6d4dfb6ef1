/*
 * Robolectric tests of ScanFilesActivity; each launches the screen with the data files copied and
 * waits until its results layout shows. One fills mounted storage with three files at three folder
 * depths and expects three scanned and one threat. The other leaves storage unmounted and expects
 * the error logged. It then kills a second scan at once and expects that scan to add nothing.
 */
package com.syrovia;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.syrovia.helper.FilesScanManager;
import com.syrovia.utils.Utils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class ScanFilesActivityTest {

    private static ScanFilesActivity scan() throws InterruptedException {
        Utils.copyAssets(RuntimeEnvironment.getApplication());
        ScanFilesActivity activity = Robolectric.setupActivity(ScanFilesActivity.class);
        View results = activity.findViewById(R.id.ll_results);
        ScanActivityTest.idleUntil(() -> results.getVisibility() == View.VISIBLE);
        return activity;
    }

    @Test
    public void scanFindsTheTestVirusInASubfolder() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        File root = Environment.getExternalStorageDirectory();
        // Files sit at the root and one and two folders down, so the count shows the walk
        // descends; only the .com file gets different contents, and the others hold their own
        // names.
        String[] files = {"notes.txt", "Download/photo.jpg", "Download/old/eicar.com"};
        for (String name : files) {
            File file = new File(root, name);
            file.getParentFile().mkdirs();
            Files.write(file.toPath(), (name.endsWith(".com")
                    ? "X5O!P%@AP[4\\PZX54(P^)7CC)7}$EICAR-STANDARD-ANTIVIRUS-TEST-FILE!$H+H*"
                    : name).getBytes());
        }
        ScanFilesActivity activity = scan();

        assertEquals("3", ((TextView) activity.findViewById(R.id.tv_appsscannedof)).getText());
        assertEquals("1", ((TextView) activity.findViewById(R.id.tv_threats)).getText());
    }

    @Test
    public void scanWithoutReadableStorageFailsWithItsReasonAndStopsWhenKilled() throws Exception {
        ScanFilesActivity activity = scan();
        // Storage state was never set in this test, and the logged reason shows Robolectric
        // reports it as removed.
        assertEquals("ERROR SCANNING External storage is not readable: removed",
                ShadowLog.getLogsForTag("FILESCAN").get(0).msg);

        FilesScanManager manager = FilesScanManager.getInstance(activity);
        manager.scanFiles();
        // Killed right after starting, the scan has its posted callbacks dropped, so after idling
        // the log still holds one FILESCAN entry.
        manager.killThreads();
        Thread.sleep(200);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, ShadowLog.getLogsForTag("FILESCAN").size());
        assertEquals(View.GONE, activity.findViewById(R.id.ll_progresswheel).getVisibility());
    }
}
