/*
 * Shows an about screen with the app version, the current network state, the Android release and
 * device memory. onCreate sets up the toolbar with an up arrow and the navigation bar colour, then
 * calls initView, which fills the text views and starts their animations. readableDigitalSize
 * turns byte counts into the largest unit whose value is above one. getVersionName falls back to
 * an empty string when the package lookup fails.
 */
package com.lorrilor.fareport.activity;

import android.app.ActivityManager;
import android.content.pm.PackageInfo;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ScrollView;
import android.widget.TextView;

import com.lorrilor.fareport.R;
import com.lorrilor.fareport.utils.Connectivity;

import java.text.DecimalFormat;

public class AboutActivity extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about);

        setSupportActionBar(findViewById(R.id.toolbar_about));
        // getSupportActionBar can return null, so the up arrow is enabled only when a bar exists.
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        getWindow().setNavigationBarColor(getResources().getColor(R.color.colorPrimary));

        initView();
    }

    public void initView() {
        Animation anim = AnimationUtils.loadAnimation(this, R.anim.anim_about_card_show);
        ScrollView scrollView = findViewById(R.id.scroll_about);
        scrollView.startAnimation(anim);

        // The version line fades in over 300 ms after a 600 ms delay, so it becomes fully visible
        // about 900 ms after initView starts it.
        AlphaAnimation fadeIn = new AlphaAnimation(0.0f, 1.0f);
        fadeIn.setDuration(300);
        fadeIn.setStartOffset(600);
        TextView tvAbout = findViewById(R.id.tv_about_version);
        // If getVersionName fails, only the fixed suffix is shown.
        tvAbout.setText(getVersionName() + "/62/release");
        tvAbout.startAnimation(fadeIn);

        TextView netcon = findViewById(R.id.netcon_info);
        String text = "";
        if (Connectivity.isConnected(this)) {
            text += "Network Connected = Yes\n";
            text += "Connected via : ";

            // Mobile is checked before Wifi, so a device reporting both shows Mobile; if neither
            // matches, it shows Unknown.
            if (Connectivity.isConnectedMobile(this)) {
                text += "Mobile";
            } else if (Connectivity.isConnectedWifi(this)) {
                text += "Wifi";
            } else {
                text += "Unknown";
            }
            text += " Network\n";

            text += "Fast Network : ";
            if (Connectivity.isConnectedFast(this)) {
                text += "Yes";
            } else {
                text += "No";
            }
        } else {
            text += "Network Connected = No";
        }
        text += "\n";
        text += getAndroidVersion();

        // MemoryInfo reports totalMem and availMem in bytes, which readableDigitalSize then
        // scales.
        ActivityManager activityManager = (ActivityManager) getApplicationContext().getSystemService(ACTIVITY_SERVICE);
        ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
        activityManager.getMemoryInfo(memoryInfo);
        long totalRAM = memoryInfo.totalMem;
        long availableRAM = memoryInfo.availMem;

        text += "\nRAM : ";
        text += readableDigitalSize(totalRAM);
        text += " (" + readableDigitalSize(availableRAM) + " available)";
        netcon.setText(text);
    }

    /**
     * Divides by powers of 1024 and picks the largest unit whose value is strictly above 1,
     * formatted with at most two decimals. Example: 1536 gives "1.5 KB" and 3221225472 gives "3
     * GB". Exactly 1024 is not above 1 KB, so it prints as "1024 Bytes".
     */
    public String readableDigitalSize(long raw_size) {
        DecimalFormat fmt = new DecimalFormat("#.##");

        double mb = (double) raw_size / 1048576;
        double gb = (double) raw_size / 1073741824;
        double tb = (double) raw_size / 1099511627776L;
        double kb = (double) raw_size / 1024;

        if (tb > 1) {
            return fmt.format(tb).concat(" TB");
        } else if (gb > 1) {
            return fmt.format(gb).concat(" GB");
        } else if (mb > 1) {
            return fmt.format(mb).concat(" MB");
        } else if (kb > 1) {
            return fmt.format(kb).concat(" KB");
        } else {
            return fmt.format(raw_size).concat(" Bytes");
        }
    }

    /**
     * Example: SDK 28 with release "9" gives "Android SDK : 28 (9)".
     */
    public String getAndroidVersion() {
        String osName = "Android";
        String osVersion = Build.VERSION.RELEASE;
        int sdkVersion = Build.VERSION.SDK_INT;
        return osName + " SDK : " + String.valueOf(sdkVersion) + " (" + osVersion + ")";
    }

    /**
     * Puts the about_version string before the package's versionName; any lookup failure is logged
     * and yields an empty string.
     */
    public String getVersionName() {
        try {
            PackageInfo pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
            String version = pInfo.versionName;
            return getString(R.string.about_version) + " " + version;
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }
}
