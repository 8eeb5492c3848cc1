/*
 * Lets the user switch individual parameters on or off for one profile. The ProfileSettings
 * arrives in the intent, and its depth picks either the 0-10 V layout or the standard one. A
 * switch row is shown for each ParameterKey only if the toggle map holds that key, and flipping a
 * switch writes straight into the map. Leaving by the back button or the back key returns the
 * edited settings with RESULT_OK.
 */
package com.valvomex.dalinfctool.activity;

import app.nfc.util.AppLog;
import app.device.DaliDeviceType;
import app.device.ParameterKey;
import app.settings.ProfileSettings;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.Switch;
import android.widget.TextView;

import com.valvomex.dalinfctool.R;

import java.util.Objects;

import base.BaseActivity;

public class NFCParameterManagerActivity extends BaseActivity {

    private ImageView backButton;

    private ProfileSettings productInfo;

    private void initViews(DaliDeviceType deviceType) {
        TextView titleText = findViewById(R.id.tvTitle);
        titleText.setText(getString(R.string.str_title_parameter_manager));
        this.backButton = findViewById(R.id.ivBack);
        // Every ParameterKey is tried. A key whose views are absent from the chosen layout is only
        // logged, so one enum serves both layouts.
        for (ParameterKey item : ParameterKey.values()) {
            bindSwitchItem(item);
        }
    }

    private void onBackClick(View v) {
        returnResult();
    }

    private void onSwitchChanged(CompoundButton buttonView, boolean isChecked) {
        // The tag is the parameter key set in bindSwitchItem, so each switch updates its own map
        // entry.
        int key = (int) buttonView.getTag();
        productInfo.getToggleMap().put(key, isChecked);
    }

    /**
     * The component set on the result intent does not affect delivery; the caller receives the
     * extras through onActivityResult.
     */
    private void returnResult() {
        Intent intent;
        intent = new Intent(NFCParameterManagerActivity.this, NFCParameterSetActivity.class);
        intent.putExtra("ProductInfoDTO", productInfo);
        setResult(RESULT_OK, intent);
        finish();
    }

    private void bindSwitchItem(ParameterKey item) {
        if (Objects.nonNull(productInfo.getToggleMap()) && Objects.nonNull(item) && Objects.nonNull(item.getKey())) {
            View rootView = findViewById(item.getContainerId());
            Switch toggleSwitch = findViewById(item.getSwitchId());
            if (toggleSwitch != null && rootView != null) {
                // Only parameters present in the toggle map are shown
                Boolean isActive = productInfo.getToggleMap().get(item.getKey());
                int visibility = View.GONE;
                if (Objects.nonNull(isActive)) {
                    visibility = View.VISIBLE;
                    toggleSwitch.setTag(item.getKey());
                    toggleSwitch.setChecked(Boolean.TRUE.equals(isActive));
                    // The listener is attached after setChecked, so setting the initial state does
                    // not write back into the map.
                    toggleSwitch.setOnCheckedChangeListener(this::onSwitchChanged);
                }
                // Keys missing from the map keep the row hidden.
                rootView.setVisibility(visibility);
            } else {
                AppLog.debug("NFCParameterManagerActivity", "view is null, " + item.getLabel());
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.productInfo = (ProfileSettings) getIntent().getSerializableExtra("ProductInfoDTO");
        // Without a settings extra no layout is set and backButton stays null, which the check
        // below covers.
        if (productInfo != null) {
            DaliDeviceType deviceType = DaliDeviceType.fromCode(productInfo.getDepth());
            int layout = DaliDeviceType.isZeroToTenVolt(deviceType) ? R.layout.nfc_parameter_manager2 : R.layout.nfc_parameter_manager;
            setContentView(layout);
            initViews(deviceType);
        }
        if (this.backButton != null) {
            this.backButton.setOnClickListener(this::onBackClick);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key returns the edits like the back button instead of discarding them.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            returnResult();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
