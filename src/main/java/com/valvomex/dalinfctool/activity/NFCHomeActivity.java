/*
 * Start screen that sends taps on its three tiles to the project manager, the read/write flow or
 * the settings screen. It also blocks first use behind an agreement dialog. The answer is stored
 * under "isAgreeFlag", and declining also ends the process. The language read in onCreate is kept
 * so that, when settings returns under request code 1013, the screen restarts only if the stored
 * language now differs.
 */
package com.valvomex.dalinfctool.activity;

import app.nfc.util.LocaleHelper;
import app.nfc.util.PrefsStore;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.valvomex.dalinfctool.R;

import java.util.Locale;

import base.BaseActivity;

import dialog.ConfirmDialog;

public class NFCHomeActivity extends BaseActivity implements View.OnClickListener {

    private ImageView settingsButton;
    private RelativeLayout readNfcLayout;
    private RelativeLayout nfcManagerLayout;
    /**
     * Shown from onCreate on every launch until the stored flag is true.
     */
    private final ConfirmDialog agreementDialog = new ConfirmDialog();
    /**
     * Language in effect when this screen was created; it is compared with the stored locale after
     * settings returns.
     */
    private Locale currentLocale = null;

    private void initViews() {
        this.readNfcLayout = findViewById(R.id.ivReadNfc);
        this.nfcManagerLayout = findViewById(R.id.ivNfcManager);
        this.settingsButton = findViewById(R.id.ivHomeSet);
    }

    /**
     * Handles the two agreement buttons; any other id is ignored.
     */
    private void onAgreementClick(View v) {
        switch (v.getId()) {
            case R.id.tvAgree:
                PrefsStore.getInstance().put(this, "isAgreeFlag", true);
                break;
            case R.id.tvNoAgree:
                PrefsStore.getInstance().put(this, "isAgreeFlag", false);
                // False is stored before the process ends, so the dialog appears again at the next
                // launch.
                System.exit(0);
                break;
            default:
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 1013) {
            // Restart with the new language if it was changed in the settings screen
            Locale locale = LocaleHelper.getLocale(this);
            // Only the language code is compared, so a change of country alone does not restart
            // the screen.
            if (!currentLocale.getLanguage().equals(locale.getLanguage())) {
                LocaleHelper.changeLanguage(locale.getLanguage(), this, NFCHomeActivity.class);
            }
        }
    }

    private final View.OnClickListener agreeClickListener = this::onAgreementClick;

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ivNfcManager:
                startActivity(new Intent(NFCHomeActivity.this, NFCManagerActivity.class));
                break;
            case R.id.ivReadNfc:
                startActivity(new Intent(NFCHomeActivity.this, NFCReadWriteStartActivity.class));
                break;
            case R.id.ivHomeSet:
                // 1013 is the request code onActivityResult matches to check for a language
                // change.
                startActivityForResult(new Intent(NFCHomeActivity.this, NFCSystemSetActivity.class), 1013);
                break;
            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.nfc_home);
        initViews();
        currentLocale = LocaleHelper.getLocale(this);
        readNfcLayout.setOnClickListener(this);
        nfcManagerLayout.setOnClickListener(this);
        settingsButton.setOnClickListener(this);
        // A missing flag reads as false, so a fresh install sees the agreement.
        boolean hasAgreed = (Boolean) PrefsStore.getInstance().get(NFCHomeActivity.this, "isAgreeFlag", false);
        if (!hasAgreed) {
            agreementDialog.showAgreement(this, agreeClickListener);
        }
    }

    @Override
    public void onPause() {
        // Stops any animation still running on the settings icon before the screen pauses.
        settingsButton.clearAnimation();
        super.onPause();
    }

}
