/*
 * Runs the settings screen: a language switch, pages for the user agreement and privacy policy,
 * and an about page. The language row opens a generic option dialog. Its two item views are
 * relabelled Chinese and English, and the chosen view id is mapped to a Locale and passed to
 * LocaleHelper.changeLanguage. The instructions and update rows get the click listener, but
 * onClick takes no action for them. Leaving by the back icon or the back key sets RESULT_OK with
 * an intent naming NFCHomeActivity.
 */
package com.valvomex.dalinfctool.activity;

import app.nfc.util.LocaleHelper;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.valvomex.dalinfctool.R;

import java.util.Locale;

import base.BaseActivity;

import dialog.DialogHelper;

public class NFCSystemSetActivity extends BaseActivity implements View.OnClickListener {
    private ImageView backImage;
    private TextView languageNameText;
    private final DialogHelper languageDialogHelper = new DialogHelper();
    /**
     * Created once in the constructor, so each language dialog gets the same bound handler.
     */
    private final View.OnClickListener itemClickListener;

    public NFCSystemSetActivity() {
        itemClickListener = this::onLanguageItemClick;
    }

    private void initViews(){
        ((TextView)findViewById(R.id.tvTitle)).setText(getString(R.string.str_title_system_set));
        backImage = findViewById(R.id.ivBack);
        languageNameText = findViewById(R.id.tvLanguageName);
        findViewById(R.id.rlLanguage).setOnClickListener(this);
        findViewById(R.id.rlInstructions).setOnClickListener(this);
        findViewById(R.id.rlUpdate).setOnClickListener(this);
        findViewById(R.id.rlUserAgreement).setOnClickListener(this);
        findViewById(R.id.rlPrivacyPolicy).setOnClickListener(this);
        findViewById(R.id.rlAboutUs).setOnClickListener(this);
    }

    private void onLanguageItemClick(View v){
        Locale locale = null;
        switch (v.getId()){
            // The dialog's first item view selects Locale.CHINA ("zh") and the second selects
            // Locale.ENGLISH ("en"). Any other id returns without changing anything.
            case R.id.tvImportProject:
                locale = Locale.CHINA;
                break;
            case R.id.tvCreateDefaultConfiguration:
                locale = Locale.ENGLISH;
                break;
            default:
                return;
        }
        LocaleHelper.changeLanguage(locale.getLanguage(), this,
                NFCSystemSetActivity.class);
    }

    private void onBackClick(View v){
        setResult(Activity.RESULT_OK, new Intent(this, NFCHomeActivity.class));
        finish();
    }

    @Override
    public void onClick(View v) {
        Intent intent = null;
        switch (v.getId()){
            case R.id.rlLanguage:
                // The option views keep their layout ids and only get language labels here.
                // onLanguageItemClick depends on those same ids.
                Dialog dialog = languageDialogHelper.showOptionDialog(this, itemClickListener);
                TextView zhText = dialog.findViewById(R.id.tvImportProject);
                TextView enText = dialog.findViewById(R.id.tvCreateDefaultConfiguration);
                zhText.setText("中文");
                enText.setText("English");
                return;
            case R.id.rlUserAgreement:
                intent = new Intent(this, NFCWebActivity.class);
                // NFCWebActivity picks its page by this exact title text, so the string resources
                // must match the keys of its map.
                intent.putExtra("Title", getString(R.string.user_agreement));
                break;
            case R.id.rlPrivacyPolicy:
                intent = new Intent(this, NFCWebActivity.class);
                intent.putExtra("Title", getString(R.string.privacy_policies));
                break;
            case R.id.rlAboutUs:
                intent = new Intent(this, NFCAboutUsActivity.class);
                break;
            default:
                // The instructions and update rows reach this case, so nothing starts for them.
                return;
        }
        startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.nfc_system_set);
        initViews();
        Locale locale = LocaleHelper.getLocale(this);
        languageNameText.setText(
                locale.getLanguage().equals("en") ? "简体中文" : "English");
        backImage.setOnClickListener(this::onBackClick);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // If it is the back key
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Does the same as onBackClick; returning true consumes the back key so the default
            // handling does not also run.
            setResult(Activity.RESULT_OK, new Intent(this, NFCHomeActivity.class));
            finish();
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }
}
