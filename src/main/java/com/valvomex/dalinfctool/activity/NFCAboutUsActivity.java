/*
 * Shows the about screen: sets the title, reads this app's version name from the package manager,
 * displays it prefixed with "V", and closes when the back icon is tapped.
 */
package com.valvomex.dalinfctool.activity;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.valvomex.dalinfctool.R;

import base.BaseActivity;

public class NFCAboutUsActivity extends BaseActivity {

    private ImageView backButton;

    /**
     * Looks up this package's own PackageInfo. On any exception it prints the trace and keeps the
     * empty string, so the screen then shows just "V".
     */
    private String getVersionName() {
        Context ctx = getApplicationContext();
        PackageInfo pi;
        String versionName = "";
        try {
            pi = ctx.getPackageManager().getPackageInfo(ctx.getPackageName(), PackageManager.GET_ACTIVITIES);
            versionName = pi.versionName;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return versionName;
    }


    private void initViews() {
        TextView titleText = findViewById(R.id.tvTitle);
        titleText.setText(getString(R.string.str_title_about));
        backButton = findViewById(R.id.ivBack);
        String versionName = getVersionName();
        String version = "V" + versionName;
        TextView versionText = findViewById(R.id.tvVersionCode);
        versionText.setText(version);
    }


    private void onBackClick(View v) {
        finish();
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.nfc_about);
        initViews();
        // The listener is attached only after initViews, because backButton is assigned there.
        backButton.setOnClickListener(this::onBackClick);
    }
}
