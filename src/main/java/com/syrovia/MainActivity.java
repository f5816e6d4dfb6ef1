/*
 * Serves as the home screen. It loads an interstitial ad, animates the scan image and sends taps
 * on its panels to the settings, app scan, vulnerabilities or file scan screens, or to the store
 * page. On each creation it checks that three XML data files exist in private storage and copies
 * them from assets when one is missing. It registers an hourly broadcast to the update
 * notification receiver only if that broadcast is not already registered. The back key is replaced
 * by a dialog that finishes the activity whichever button is pressed.
 */
package com.syrovia;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.syrovia.av.receivers.AVUpdateNotificationReceiver;
import cn.pedant.SweetAlert.SweetAlertDialog;
import com.syrovia.utils.Utils;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

import java.io.FileNotFoundException;
import java.io.IOException;

public class MainActivity extends Activity implements View.OnClickListener {
    /**
     * The panels are kept as fields so onClick can tell them apart by comparing the clicked view
     * against each one by reference.
     */
    LinearLayout settingLayout, rateLayout, vubLayout ,scanLayout;
    AdView adView;
    AdRequest adRequest;
    InterstitialAd interstitial;
    ImageView scan;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.fragment_main1);
        getActionBar().setDisplayHomeAsUpEnabled(true);

        // One request is built and reused, and the interstitial starts loading at once so it has
        // time to load before onClick shows it.
        adRequest = new AdRequest.Builder().build();

        interstitial = new InterstitialAd(this);
        interstitial.setAdUnitId(getResources().getString(
                R.string.admob_interstitial_id));
        interstitial.loadAd(adRequest);
        scan = (ImageView) findViewById(R.id.image_scan);
        Animation zoomInOut= AnimationUtils.loadAnimation(this, R.anim.scale_up_down);
        scan.startAnimation(zoomInOut);

        // LinearLayout
        settingLayout = (LinearLayout) findViewById(R.id.layout_setting);
        rateLayout = (LinearLayout) findViewById(R.id.layout_rate);
        vubLayout = (LinearLayout) findViewById(R.id.layout_vub);
        scanLayout= (LinearLayout) findViewById(R.id.scan_layout);

        // Set clicklistener to LinearLayout
        settingLayout.setOnClickListener(this);
        scan.setOnClickListener(this);
        vubLayout.setOnClickListener(this);
        scanLayout.setOnClickListener(this);
        rateLayout.setOnClickListener(this);

        // Runs on every creation, but the asset copy happens only when opening one of the files
        // fails.
        checkScanfiles();
        //AlarmManager

        startRepeatingNotification();

    }

    /**
     * The three files are opened in order and each stream is closed at once, since only whether it
     * exists matters. The first FileNotFoundException skips the remaining checks and calls
     * Utils.copyAssets, so one missing file triggers the whole copy. Any other IOException is only
     * printed and copies nothing.
     */
    private void checkScanfiles() {
        try {
            openFileInput("blacklist_apps.xml").close();
            openFileInput("blacklist_files.xml").close();
            openFileInput("vulnerabilities.xml").close();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            Log.d("tag","File not found");
            Utils.copyAssets(this);
        } catch (IOException e) {
            e.printStackTrace();
        }

    }

    @Override
    public void onClick(View view) {

        // Independent if checks compare the clicked view by reference, so only the matching branch
        // acts. The interstitial is shown after startActivity for settings, vulnerabilities and
        // file scan, but not for the scan image or rate.
        if (view == settingLayout) {

            Intent intent = new Intent(this, SettingsActivity.class);
            startActivity(intent);
            interstitial.show();
        }

        if (view == scan){
            Intent intent = new Intent(this, ScanActivity.class);
            startActivity(intent);
        }
        if (view == vubLayout) {
            Intent intent = new Intent(this, VulnerabilitiesActivity.class);
            startActivity(intent);
            interstitial.show();
        }
        if (view == scanLayout){
            Intent intent = new Intent(this, ScanFilesActivity.class);
            startActivity(intent);
            interstitial.show();

        }

        // A generic VIEW intent on the store URL lets whichever installed app handles that link
        // open it.
        if (view == rateLayout) {

            String url = "https://play.google.com/store/apps/details?id=com.syrovia";
            Intent i = new Intent(Intent.ACTION_VIEW);
            i.setData(Uri.parse(url));
            startActivity(i);
        }


    }

    // Notification
    private void startRepeatingNotification() {

        Intent myIntent = new Intent(this, AVUpdateNotificationReceiver.class);
        // FLAG_NO_CREATE returns null when no matching PendingIntent exists, so this checks for an
        // earlier registration without creating one. Request code 0 and an equal intent must match
        // the call below for the check to find it.
        boolean isWorking = (PendingIntent.getBroadcast(this, 0, myIntent, PendingIntent.FLAG_NO_CREATE) != null);

        if (!isWorking) {
            AlarmManager alarmManager = (AlarmManager) getSystemService(ALARM_SERVICE);
            // RTC does not wake the device. The first delivery is due now and later ones about
            // hourly, and the system may shift inexact deliveries to batch them.
            alarmManager.setInexactRepeating(AlarmManager.RTC, System.currentTimeMillis(), AlarmManager.INTERVAL_HOUR, PendingIntent.getBroadcast(this, 0, myIntent, 0));
        }
    }

    /**
     * super is not called, so back only leaves through this dialog. The confirm button opens the
     * store page before dismissing, and both buttons then finish the activity.
     */
    public void onBackPressed() {

        new SweetAlertDialog(this, SweetAlertDialog.WARNING_TYPE)
                .setTitleText(
                        "Antivirus Android Free")
                .setContentText("Thank for using my app !!")
                .setConfirmText("Rate us")
                .setCancelText("Cancel")
                .showCancelButton(true)
                .setConfirmClickListener(
                        new SweetAlertDialog.OnSweetClickListener() {

                            @Override
                            public void onClick(
                                    SweetAlertDialog sDialog) {
                                // Rate us
                                Intent browserIntent = new Intent(
                                        Intent.ACTION_VIEW,
                                        Uri.parse("https://play.google.com/store/apps/details?id=com.syrovia"));
                                startActivity(browserIntent);
                                sDialog.dismissWithAnimation();
                                finish();
                            }
                        })
                .setCancelClickListener(
                        new SweetAlertDialog.OnSweetClickListener() {
                            @Override
                            public void onClick(SweetAlertDialog sDialog) {
                                sDialog.dismissWithAnimation();
                                finish();

                            }
                        }).show();
    }

}
