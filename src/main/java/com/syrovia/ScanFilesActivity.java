/*
 * Runs a file scan through FilesScanManager, showing a spinning wheel and running counts while it
 * works and a results panel when it ends. onCreate sets up ads, reads the stored status from
 * AppPrefs to draw the banner and starts the scan. The manager reports through onScanStarted,
 * onScanProgressUpdated and onScanCompleted, which switch between the progress panel and the
 * results panel. The scan outcome is only logged and counted on screen and is not written back to
 * the stored status. Back and the home arrow both stop the manager's threads.
 */
package com.syrovia;

import android.app.Activity;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.syrovia.helper.FilesScanManager;
import com.syrovia.preferences.AppPrefs;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.pnikosis.materialishprogress.ProgressWheel;

public class ScanFilesActivity extends Activity implements FilesScanManager.OnActionListener
{

    public static String EXTRA_BLACK_APPS_LIST = "AV_BLACK_APPS_LIST";
    public static String EXTRA_APPS_CACHE = "AV_APPS_CACHE";

    private ImageView ivStatus;
    private LinearLayout mainLayout, llProgressWheel, llResults;
    private TextView tvStatus, tvStatusDesc, tvScanElement, tvScannedOf, tvThreats;
    private ProgressWheel progressWheel;
    AdView adView;
    AdRequest adRequest;
    InterstitialAd interstitial;

    private FilesScanManager filesScanManager = null;
    private AppPrefs preferences;
    private boolean scanIsRunning = false;

    long userInteractionTime = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_scanfiles);

        getActionBar().setDisplayHomeAsUpEnabled(true);

        // Interstitial ads
        adRequest = new AdRequest.Builder().build();
        interstitial = new InterstitialAd(this);
        interstitial.setAdUnitId(getResources().getString(R.string.admob_interstitial_id));
        interstitial.loadAd(adRequest);

        // Adview
        adView = (AdView) findViewById(R.id.scan_adView);
        adView.loadAd(adRequest);
        adView.setAdListener(new AdListener()
        {

            @Override
            public void onAdLoaded()
            {
                super.onAdLoaded();
                adView.setVisibility(View.VISIBLE);
            }

        });

        // Preferences must be set before initLayout, which reads and may rewrite the stored
        // status.
        this.preferences = AppPrefs.getInstance(this);

        initLayout();
        if (!this.scanIsRunning) {
            initFilesScan();
        }
    }

    @Override
    public void onUserInteraction()
    {
        userInteractionTime = System.currentTimeMillis();
        super.onUserInteraction();
    }

    @Override
    public void onBackPressed()
    {
        // Back stops the scan threads but, unlike the home arrow, shows no interstitial.
        super.onBackPressed();
        this.scanIsRunning = false;
        filesScanManager.killThreads();
    }

    private void initLayout()
    {

        mainLayout = (LinearLayout) findViewById(R.id.scan_layout);
        ivStatus = (ImageView) findViewById(R.id.iv_status);
        tvStatus = (TextView) findViewById(R.id.tv_status_title);
        tvStatusDesc = (TextView) findViewById(R.id.tv_status_desc);
        llProgressWheel = (LinearLayout) findViewById(R.id.ll_progresswheel);
        llResults = (LinearLayout) findViewById(R.id.ll_results);

        // A stale last scan lowers the status to warning unless STATUS_ERROR is stored, which is
        // kept.
        if (this.preferences.getLongTimeSinceScan() == true && !"STATUS_ERROR".equals(this.preferences.getStatus())) {
            this.preferences.setStatus("STATUS_WARNING");
        }

        changeStatusLayout();

        progressWheel = (ProgressWheel) findViewById(R.id.pw_spinner);
        // The wheel gets an empty click listener, so tapping it does nothing.
        progressWheel.setOnClickListener(new View.OnClickListener()
        {

            @Override
            public void onClick(View view)
            {
            }
        });

        // Result textviews
        tvScanElement = (TextView) findViewById(R.id.tv_scanelement);
        tvScannedOf = (TextView) findViewById(R.id.tv_appsscannedof);
        tvThreats = (TextView) findViewById(R.id.tv_threats);

        tvScanElement.setText("");
        tvScannedOf.setText("");
        tvThreats.setText("");

    }

    /**
     * The listener is set before scanFiles so the start callback reaches this activity.
     * getInstance takes only the context.
     */
    private void initFilesScan()
    {
        // Start scan
        this.filesScanManager = FilesScanManager.getInstance(this);
        this.filesScanManager.setOnActionListener(this);
        this.filesScanManager.scanFiles();
    }


    /**
     * Hiding the wheel panel and showing the results panel keeps the two panels exclusive.
     */
    private void showResults()
    {
        this.llProgressWheel.setVisibility(View.GONE);
        this.llResults.setVisibility(View.VISIBLE);
    }

    private void changeStatusLayout()
    {
        String st = this.preferences.getStatus();
        mainLayout.setBackgroundColor(Color.TRANSPARENT);
        Resources res = getResources();
        if (st.equals("STATUS_OK")) {
            mainLayout.setBackgroundDrawable(res.getDrawable(R.drawable.bg_normal));
            ivStatus.setImageDrawable(res.getDrawable(R.drawable.ic_status_ok));
            tvStatus.setText(res.getString(R.string.status_ok));
            tvStatusDesc.setText(res.getString(R.string.no_threats_found));
        } else if (st.equals("STATUS_WARNING")) {
            mainLayout.setBackgroundDrawable(res.getDrawable(R.drawable.bg_warning));
            ivStatus.setImageDrawable(res.getDrawable(R.drawable.ic_status_warning));
            tvStatus.setText(res.getString(R.string.status_warning));

            if (this.preferences.getFirstRun() == true) {
                tvStatusDesc.setText(res.getString(R.string.never_scanned));
            } else if (this.preferences.getLongTimeSinceScan() == true) {
                tvStatusDesc.setText(res.getString(R.string.long_time_since_last_scan));
            }
        } else {
            mainLayout.setBackgroundDrawable(res.getDrawable(R.drawable.bg_error));
            ivStatus.setImageDrawable(res.getDrawable(R.drawable.ic_status_threat));
            tvStatus.setText(res.getString(R.string.status_threat));
            tvStatusDesc.setText(res.getString(R.string.status_threats_found));
        }
    }

    @Override
    public void onScanStarted()
    {
        // Any earlier results are hidden and the wheel starts spinning. The running flag is set
        // here, when the manager reports the start, not in initFilesScan.
        this.scanIsRunning = true;
        this.llResults.setVisibility(View.GONE);
        this.llProgressWheel.setVisibility(View.VISIBLE);
        this.progressWheel.spin();
    }

    @Override
    public void onScanProgressUpdated(FilesScanManager.ScanFProgress progress)
    {
        // The file name changes only when the count is divisible by 16, for example at 0, 16 and
        // 32, so it updates at most once per 16 files. The count and the threat total update on
        // every call.
        if (progress.filesCount % 16 == 0) {
            tvScanElement.setText(progress.fileName);
        }

        tvScannedOf.setText(Integer.toString(progress.filesCount));
        tvThreats.setText(Integer.toString(progress.threatsFound));
    }

    @Override
    public void onScanCompleted(FilesScanManager.Result result)
    {
        this.scanIsRunning = false;

        // On success the file collection is logged through its toString, and on failure the
        // manager's message is logged. In both cases the final count is shown, the name is cleared
        // and the wheel stops.
        if (result.success) {
            Log.d("FILESCAN", "file: " + result.files.toString());
        } else {
            Log.d("FILESCAN", "ERROR SCANNING " + result.message);
        }

        tvScannedOf.setText(Integer.toString(result.filesCount));
        tvScanElement.setText("");

        this.progressWheel.stopSpinning();
        showResults();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        // The flag is cleared first, then the threads are stopped and the interstitial is shown
        // before the screen finishes.
        if (item.getItemId() == android.R.id.home) {
            this.scanIsRunning = false;
            filesScanManager.killThreads();
            interstitial.show();
            this.finish();

            return true;
        }

        return super.onOptionsItemSelected(item);
    }

}
