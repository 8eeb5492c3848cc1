/*
 * Runs a repeated tag-writing loop. The write button resets the counters and starts
 * NFCWriteActivity under 1008. Each OK result counts a success or failure, shows a dialog and
 * starts the next write three seconds later. When the DALI address parameter is enabled, address
 * rows are shown; with auto-add on, each success raises the address held in light level by one up
 * to the six-bit mask, where the loop stops. Successes are counted in flash mode and failures in
 * exposure mode on the same ProfileSettings, and finish returns the whole object.
 */
package com.valvomex.dalinfctool.activity;

import app.nfc.util.AppLog;
import app.nfc.util.StringUtils;
import app.device.ColorTempTable;
import app.device.ParameterKey;
import app.settings.Defaults;
import app.settings.ProfileSettings;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import com.valvomex.dalinfctool.R;

import base.BaseActivity;

import dialog.DialogHelper;

public class NFCParameterWriteActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Loop state shared by all handlers: light level is the current address, active is the
     * auto-add flag, and flash mode and exposure mode count successes and failures.
     */
    private ProfileSettings productInfo;

    private Button writeButton;

    private ImageView backButton;

    private Switch autoAddSwitch;

    private TextView beginAddressText;

    private TextView writeAddressText;

    private TextView successCountText;

    private TextView failCountText;

    private RelativeLayout beginAddressLayout;

    private RelativeLayout autoAddLayout;

    private RelativeLayout writeAddressLayout;
    private DialogHelper messageDialog = new DialogHelper();
    /**
     * Created on the main thread during construction, so delayed writes run on that thread.
     */
    private final Handler writeHandler = new Handler();

    private void initViews() {
        TextView titleText = findViewById(R.id.tvTitle);
        titleText.setText(getString(R.string.str_title_write_parameter));

        this.writeButton = findViewById(R.id.btWriteParameter);
        this.autoAddSwitch = findViewById(R.id.stAutoAddAddress);
        this.beginAddressText = findViewById(R.id.tvBeginAddress);
        this.writeAddressText = findViewById(R.id.tvWriteAddress);
        this.beginAddressLayout = findViewById(R.id.rlBeginAddress);
        this.autoAddLayout = findViewById(R.id.rlAutoAddAddress);
        this.writeAddressLayout = findViewById(R.id.rlWriteAddress);
        this.successCountText = findViewById(R.id.tvSuccessCount);
        this.failCountText = findViewById(R.id.tvFaultCount);
        this.backButton = findViewById(R.id.ivBack);

        // The switch reflects active, which onCreate sets to true before this runs.
        autoAddSwitch.setChecked(productInfo.isActive());
        autoAddSwitch.setOnCheckedChangeListener(this::onAutoAddChanged);
        // The begin and current address both start at the received address; only the current one
        // changes afterwards.
        String address = StringUtils.toStringOrEmpty(productInfo.getLightLevel());
        beginAddressText.setText(address);
        writeAddressText.setText(address);
        successCountText.setText(StringUtils.toStringOrEmpty(productInfo.getFlashMode()));
        failCountText.setText(StringUtils.toStringOrEmpty(productInfo.getExposureMode()));

        updateAddressLayoutVisibility();
    }

    /**
     * A missing DALI address entry in the toggle map counts as off.
     */
    private boolean isAutoAddEnabled() {
        Boolean enabled = productInfo.getToggleMap().get(ParameterKey.DALI_ADDRESS.getKey());
        return enabled == null ? Boolean.FALSE : enabled;
    }

    private void onAutoAddChanged(CompoundButton buttonView, boolean isChecked) {
        // Only the flag changes here; the next successful write reads it.
        productInfo.setActive(isChecked);
    }

    private void onBackClick(View v) {
        finish();
    }

    @Override
    public void finish() {
        // Leaving the loop, by the back button or key, hands the settings with the advanced DALI
        // address back to the parameter screen (1009).
        setResult(RESULT_OK, new Intent().putExtra("ProductInfoDTO", productInfo));
        super.finish();
    }

    /**
     * All three address rows share one visibility, decided by the DALI address toggle.
     */
    private void updateAddressLayoutVisibility() {
        int visibility;
        if (isAutoAddEnabled()) {
            visibility = View.VISIBLE;
        } else {
            visibility = View.GONE;
        }
        this.beginAddressLayout.setVisibility(visibility);
        this.autoAddLayout.setVisibility(visibility);
        this.writeAddressLayout.setVisibility(visibility);
    }

    private void startWriteActivity() {
        Intent intent = new Intent(NFCParameterWriteActivity.this, NFCWriteActivity.class);
        intent.putExtra("ProductInfoDTO", productInfo);
        startActivityForResult(intent, 1008);
    }

    // Wait a moment before starting the next tag write
    private void scheduleWriteNext() {
        writeHandler.postDelayed(this::startWriteActivity, 3000);
    }

    @Override
    protected void onDestroy() {
        // A next write still pending when the screen goes away is dropped.
        writeHandler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            int defaultMode = ColorTempTable.DEFAULT_MODE;
            // A missing extra reads as DEFAULT_MODE and is therefore counted as a failure.
            int status = data.getIntExtra("WriteResult", defaultMode);
            AppLog.debug("NFCParameterWriteActivity", "write status = " + status);

            // intValue avoids comparing the two Integer objects by reference. A result for the
            // write at the mask address is counted, then the loop stops: no next write is
            // scheduled. Example: with auto-increment on, a success at one below the mask raises
            // the address to the mask, and the following result is the last.
            boolean lastAddress = isAutoAddEnabled() && productInfo.getLightLevel().intValue() == Defaults.SIX_BIT_MASK.intValue();

            // A failure leaves the address unchanged, so the next tag is written with the same
            // address.
            if (defaultMode == status) {
                productInfo.setExposureMode(productInfo.getExposureMode() + 1);
                failCountText.setText(StringUtils.toStringOrEmpty(productInfo.getExposureMode()));
                messageDialog.showFailure(this, getString(R.string.write_nfc_data_failed));
            } else if (ColorTempTable.MODE_ONE == status) {
                if (isAutoAddEnabled() && productInfo.isActive() && productInfo.getLightLevel() < Defaults.SIX_BIT_MASK) {
                    productInfo.setLightLevel(productInfo.getLightLevel() + 1);
                }
                // The current address is refreshed even when it did not rise.
                writeAddressText.setText(StringUtils.toStringOrEmpty(productInfo.getLightLevel()));
                productInfo.setFlashMode(productInfo.getFlashMode() + 1);
                successCountText.setText(StringUtils.toStringOrEmpty(productInfo.getFlashMode()));
                messageDialog.showSuccess(this, getString(R.string.write_nfc_data_success));
            } else {
                return;
            }
            // At the last address the result dialog still shows, but a toast replaces the next
            // write.
            if (lastAddress) {
                Toast.makeText(this, R.string.str_reach_max_address, Toast.LENGTH_SHORT).show();
                return;
            }
            scheduleWriteNext();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btWriteParameter:
                // A new run resets both counters but keeps the current address.
                productInfo.setFlashMode(0);
                productInfo.setExposureMode(0);
                successCountText.setText(StringUtils.toStringOrEmpty(productInfo.getFlashMode()));
                failCountText.setText(StringUtils.toStringOrEmpty(productInfo.getExposureMode()));

                startWriteActivity();
                break;
            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.nfc_write_parameter);
        this.productInfo = (ProfileSettings) getIntent().getSerializableExtra("ProductInfoDTO");
        if (productInfo != null) {
            productInfo.setFlashMode(0);
            productInfo.setExposureMode(0);
            // Every visit starts with auto-add on, whatever value came in.
            productInfo.setActive(true);
        }
        initViews();
        backButton.setOnClickListener(this::onBackClick);
        writeButton.setOnClickListener(this);
    }
}
