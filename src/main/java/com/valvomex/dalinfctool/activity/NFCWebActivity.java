package com.valvomex.dalinfctool.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import com.valvomex.dalinfctool.R;

import java.util.HashMap;

import base.BaseActivity;

public class NFCWebActivity extends BaseActivity {
    /**
     * Keys are the English and Chinese titles that NFCSystemSetActivity sends, and they must match
     * exactly.
     */
    private static final HashMap<String, String> pageFileNames = new HashMap<String, String>() {{
        put("User Agreement", "UserAgreement-en");
        put("Privacy Policy", "PrivacyPolicy-en");
        put("用户协议", "UserAgreement-zh_CN");
        put("隐私政策", "PrivacyPolicy-zh_CN");
    }};

    private ImageView backImage;
    private WebView webView;

    private void loadPage(String title) {
        ((TextView) findViewById(R.id.tvTitle)).setText(title);
        // The back icon is also bound here, so onCreate must call loadPage before setting its
        // listener.
        backImage = findViewById(R.id.ivBack);
        webView = findViewById(R.id.wvHtml);
        WebChromeClient webChromeClient = new WebChromeClient();
        webView.setWebChromeClient(webChromeClient);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setSupportZoom(true);
        String htmlUrl = "file:///android_asset/" + pageFileNames.get(title) + ".html";
        webView.loadUrl(htmlUrl);
    }

    private void onBackClick(View view) {
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.nfc_web);
        Intent intent = getIntent();
        String title = intent.getStringExtra("Title");
        loadPage(title);
        backImage.setOnClickListener(this::onBackClick);
    }
}
