/*
 * Start screen for the read/write feature: it sets the title, picks a Chinese or English
 * illustration from the current locale, and opens NFCReadActivity on top of itself. The back icon
 * just finishes this screen.
 */
package com.valvomex.dalinfctool.activity;

import app.nfc.util.LocaleHelper;
import base.BaseActivity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.valvomex.dalinfctool.R;

public class NFCReadWriteStartActivity extends BaseActivity {

    private ImageView backButton;
    private Button readScanButton;
    private ImageView readIconView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.nfc_power_read_write_start);
        initViews();

        backButton.setOnClickListener(v -> onBackClicked(v));
        readScanButton.setOnClickListener(v -> onReadClicked(v));
    }

    private void initViews() {
        TextView titleView = findViewById(R.id.tvTitle);
        String titleValue = getString(R.string.str_title_nfc_power_read_write);
        titleView.setText(titleValue);

        readScanButton = findViewById(R.id.btReadScan);
        backButton = findViewById(R.id.ivBack);
        readIconView = findViewById(R.id.ivReadIco);

        // 适配图标
        if (LocaleHelper.isChineseLocale(LocaleHelper.getLocale(getApplicationContext()))) {
            readIconView.setImageResource(R.drawable.power_read_write_bg_zh);
        } else {
            readIconView.setImageResource(R.drawable.power_read_write_bg_en);
        }
    }

    private void onBackClicked(View view) {
        finish();
    }

    private void onReadClicked(View view) {
        // This screen stays on the stack, so when the read dialog finishes or is cancelled the
        // user returns here.
        startActivity(new Intent(this, NFCReadActivity.class));
    }
}
