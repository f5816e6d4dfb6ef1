/*
 * Runs an installed-apps scan through AppsScanManager, shows its progress on a circular meter and
 * text fields, and passes the blacklisted apps and cache total to ScanResultsActivity. onCreate
 * sets up ads, reads the stored status from AppPrefs, draws the status banner and starts the scan.
 * The manager then calls back onScanStarted, onScanProgressUpdated and onScanCompleted.
 * scanIsRunning, set by those callbacks, decides whether a meter tap may restart the scan and
 * whether progress is drawn. On completion the stored status becomes error or OK by the threat
 * count, and the activity starts the results screen and finishes.
 */
package com.syrovia;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Bundle;
import android.text.format.Formatter;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.syrovia.adapter.AppsListItem;
import com.syrovia.helper.AppsScanManager;
import com.syrovia.preferences.AppPrefs;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

import java.util.ArrayList;

public class ScanActivity extends Activity implements
		AppsScanManager.OnActionListener {

	/**
	 * Key under which jumpToResultsActivity puts the list of blacklisted apps on the results
	 * intent.
	 */
	public static String EXTRA_BLACK_APPS_LIST = "AV_BLACK_APPS_LIST";
	public static String EXTRA_APPS_CACHE = "AV_APPS_CACHE";
	public static String EXTRA_ORIGIN = "ORIGIN";
	public static String ORIGIN_SCAN_NOTIF = "SCAN_NOTIF";
	public static String ORIGIN_APP_INSTALLED_NOTIF = "APP_INSTALLED_NOTIF";

	private ImageView ivStatus;
	private LinearLayout mainLayout;
	private TextView tvStatus;
	private TextView tvStatusDesc;
	private TextView tvScanElement;
	private TextView tvScannedOf;
	private TextView tvCacheTotal;
	private TextView tvThreats;
	private CircularCounter meter;
	AdView adView;
	AdRequest adRequest;
	InterstitialAd interstitial;
	private String[] colors;

	private ArrayList<AppsListItem> appsList = new ArrayList<AppsListItem>();
	private AppsScanManager appsScanManager = null;
	private AppPrefs preferences;
	private boolean scanIsRunning = false;

	long userInteractionTime = 0;
	/**
	 * Cache byte total from the last onScanCompleted, which is forwarded to the results screen.
	 */
	private long mCacheCount;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_scan);

		getActionBar().setDisplayHomeAsUpEnabled(true);

		// Interstitial ads
		adRequest = new AdRequest.Builder().build();

		interstitial = new InterstitialAd(this);
		interstitial.setAdUnitId(getResources().getString(
				R.string.admob_interstitial_id));

		interstitial.loadAd(adRequest);

		// Adview
		adView = (AdView) findViewById(R.id.scan_adView);
		adView.loadAd(adRequest);
		adView.setAdListener(new AdListener() {

			@Override
			public void onAdLoaded() {
				super.onAdLoaded();
				adView.setVisibility(View.VISIBLE);
			}

		});

		// Preferences must be loaded before initLayout, because initLayout reads and may rewrite
		// the stored status.
		preferences = AppPrefs.getInstance(this);
		initLayout();

		// The flag is still false on a fresh instance, so a scan starts on every creation.
		if (!this.scanIsRunning) {
			initAppsScan();
		}
	}

	@Override
	public void onUserInteraction() {
		super.onUserInteraction();
		userInteractionTime = System.currentTimeMillis();
	}

	@Override
	public void onPause() {
		super.onPause();

	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onBackPressed() {

		// After super, the flag is cleared so that late progress callbacks no longer move the
		// meter, the manager's threads are stopped and the interstitial is shown.
		super.onBackPressed();
		scanIsRunning = false;
		appsScanManager.killThreads();
		interstitial.show();

	}

	private void initLayout() {

		mainLayout = (LinearLayout) findViewById(R.id.scan_layout);
		ivStatus = (ImageView) findViewById(R.id.iv_status);
		tvStatus = (TextView) findViewById(R.id.tv_status_title);
		tvStatusDesc = (TextView) findViewById(R.id.tv_status_desc);

		// A stale last scan lowers the stored status to warning, but a stored STATUS_ERROR is
		// kept, so a threat result is not hidden by age.
		if (this.preferences.getLongTimeSinceScan() == true
				&& !"STATUS_ERROR".equals(this.preferences.getStatus())) {
			this.preferences.setStatus("STATUS_WARNING");
		}

		changeStatusLayout();

		/*
		 * COLOR
		 */
		colors = getResources().getStringArray(R.array.colors);
		meter = (CircularCounter) findViewById(R.id.meter);
		// Widths come from dimension resources and the first four entries of the colors array set
		// the three rings and the background, so the array needs at least four entries.
		meter.setFirstWidth(getResources().getDimension(R.dimen.first))
				.setFirstColor(Color.parseColor(colors[0]))
				.setSecondWidth(getResources().getDimension(R.dimen.second))
				.setSecondColor(Color.parseColor(colors[1]))
				.setThirdWidth(getResources().getDimension(R.dimen.third))
				.setThirdColor(Color.parseColor(colors[2]))
				.setBackgroundColor(Color.parseColor(colors[3]));
		// A tap restarts the scan only when none is running, that is after one completed or was
		// stopped with back.
		meter.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				if (!scanIsRunning) {
					initAppsScan();
				}

			}
		});
		// Result textviews
		tvScanElement = (TextView) findViewById(R.id.tv_scanelement);
		tvScannedOf = (TextView) findViewById(R.id.tv_appsscannedof);
		tvCacheTotal = (TextView) findViewById(R.id.tv_appscachetotal);
		tvThreats = (TextView) findViewById(R.id.tv_threats);

		tvScanElement.setText("");
		tvScannedOf.setText("-- / --");
		tvCacheTotal.setText("--");
		tvThreats.setText("");

	}

	/**
	 * The listener is attached before scanApps so that onScanStarted and the later callbacks reach
	 * this activity.
	 */
	private void initAppsScan() {
		// Start scan
		this.appsScanManager = AppsScanManager.getInstance(getPackageManager(),
				this);
		this.appsScanManager.setOnActionListener(this);
		this.appsScanManager.scanApps();
	}

	private void resetProgressWheel() {
		if (meter != null) {
			meter.setValues(0, 0, 0);
		}
	}

	private void updateProgressWheel(int currentProgress, int total) {
		// Float division gives the fraction before scaling. For example, 3 of 12 gives 25, and the
		// meter receives 25, 50 and 75 for its three rings.
		int progressInPercent = Math.round(((float) currentProgress / (float) total) * 100);
		// Progress is drawn only while a scan is marked running, so callbacks that arrive after
		// back was pressed leave the meter unchanged.
		if (meter != null && this.scanIsRunning) {
			meter.setValues(progressInPercent, progressInPercent * 2,
					progressInPercent * 3);
		}
	}

	/**
	 * There are three branches: STATUS_OK, STATUS_WARNING, and any other value, including
	 * STATUS_ERROR, which shows the threat look. In the warning branch the description changes
	 * only for a first run or a stale scan; otherwise it keeps its layout text.
	 */
	private void changeStatusLayout() {
		String st = this.preferences.getStatus();
		mainLayout.setBackgroundColor(Color.TRANSPARENT);
		Resources res = getResources();
		if (st.equals("STATUS_OK")) {
			mainLayout
					.setBackgroundDrawable(res.getDrawable(R.drawable.bg_normal));
			ivStatus.setImageDrawable(res.getDrawable(R.drawable.ic_status_ok));
			tvStatus.setText(res.getString(R.string.status_ok));
			tvStatusDesc.setText(res.getString(R.string.no_threats_found));
		} else if (st.equals("STATUS_WARNING")) {
			mainLayout.setBackgroundDrawable(res
					.getDrawable(R.drawable.bg_warning));
			ivStatus.setImageDrawable(res
					.getDrawable(R.drawable.ic_status_warning));
			tvStatus.setText(res.getString(R.string.status_warning));

			if (this.preferences.getFirstRun() == true) {
				tvStatusDesc.setText(res.getString(R.string.never_scanned));
			} else if (this.preferences.getLongTimeSinceScan() == true) {
				tvStatusDesc.setText(res
						.getString(R.string.long_time_since_last_scan));
			}
		} else {
			mainLayout.setBackgroundDrawable(res
					.getDrawable(R.drawable.bg_error));
			ivStatus.setImageDrawable(res
					.getDrawable(R.drawable.ic_status_threat));
			tvStatus.setText(res.getString(R.string.status_threat));
			tvStatusDesc.setText(res.getString(R.string.status_threats_found));
		}
	}

	/**
	 * Only items whose getIsBlackListedApp is true are copied into a new list, which is sent as
	 * parcelables with the cache byte count. finish then closes this screen, so back from the
	 * results does not return to it.
	 */
	private void jumpToResultsActivity(long cacheCount) {
		// Got results, show activity
		interstitial.show();
		Intent intent = new Intent().setClass(getBaseContext(),
				ScanResultsActivity.class);
		ArrayList<AppsListItem> blackApps = new ArrayList<AppsListItem>();
		for (int i = 0; i < appsList.size(); i++) {
			AppsListItem app = appsList.get(i);
			if (app.getIsBlackListedApp()) {
				blackApps.add(app);
			}
		}

		intent.putParcelableArrayListExtra(EXTRA_BLACK_APPS_LIST, blackApps);
		intent.putExtra(EXTRA_APPS_CACHE, cacheCount);
		startActivity(intent);
		this.finish();
	}

	@Override
	public void onScanStarted(int appsCount) {
		this.scanIsRunning = true;
	}

	@Override
	public void onScanProgressUpdated(int current, int max,
			String currentPackageName, long cacheCount, int detectedThreats) {
		updateProgressWheel(current, max);
		tvScanElement.setText(currentPackageName);
		tvScannedOf.setText(Integer.toString(current) + " / "
				+ Integer.toString(max));

		// Integer division by 1048576 bytes per MB truncates. For example, 15,728,640 bytes shows
		// 15 MB and turns orange because 15 exceeds 10, while 10.9 MB shows 10 and keeps its
		// color.
		int cacheUsedInMb = (int) (cacheCount / 1048576);
		tvCacheTotal.setText(Integer.toString(cacheUsedInMb) + " MB");
		tvThreats.setText(Integer.toString(detectedThreats));

		if (cacheUsedInMb > 10) {
			tvCacheTotal.setTextColor(getResources().getColor(
					R.color.textorangecolor));
		}
		// Text colors are only ever switched to warning shades here and are never reset during a
		// scan.
		if (detectedThreats > 0) {
			tvThreats.setTextColor(getResources().getColor(
					R.color.textlightredcolor));
		}
	}

	@Override
	public void onScanCompleted(ArrayList<AppsListItem> apps, long cacheCount,
			int detectedThreats) {
		// The status is saved from the threat count before the jump, and the flag is cleared so
		// that a late progress callback cannot redraw the meter.
		this.appsList = apps;
		tvScanElement.setText("");
		mCacheCount = cacheCount;

		if (detectedThreats > 0) {
			this.preferences.setStatus("STATUS_ERROR");
		} else {
			this.preferences.setStatus("STATUS_OK");
		}

		this.scanIsRunning = false;
		jumpToResultsActivity(mCacheCount);
		// This still runs after jumpToResultsActivity, because finish only marks the activity to
		// close and does not stop this method.
		this.preferences.setScanTime(System.currentTimeMillis());
	}

	@Override
	public void onCleanStarted() {
		// NOTHING
	}

	@Override
	public void onCleanCompleted(long cacheSize) {
		// Shows the cleaned size in short file-size form inside a long toast.
		Toast.makeText(
				this,
				getString(R.string.cache_cleaned) + " ("
						+ Formatter.formatShortFileSize(this, cacheSize) + ")",
				Toast.LENGTH_LONG).show();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		// The home arrow enabled in onCreate finishes the screen and consumes the event.
		if (item.getItemId() == android.R.id.home) {
			this.finish();
			return true;
		}

		return super.onOptionsItemSelected(item);
	}

}
