/*
 * Shows a QR code built from a profile passed in the launching intent, and saves a picture of the
 * QR area to the device's images after storage permission is granted. onCreate reads the
 * "ProductInfoDTO" and "ProjectName" extras, encodes the profile with DaliConfigCodec and puts the
 * rendered bitmap in the image view. The save button only starts the permission request. The
 * granted callback captures and stores the picture, and the denied callback sends the user to the
 * app's system settings page.
 */
package com.valvomex.dalinfctool.activity;

import app.nfc.util.DaliConfigCodec;
import app.nfc.util.NfcUtils;

import android.Manifest;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.valvomex.dalinfctool.R;

import java.util.List;

import app.permission.PermissionRequester;

import base.BaseActivity;

import app.settings.ProfileSettings;

public class NFCSaveQRCodeActivity extends BaseActivity {
    private final String TAG = "NFCSaveQRCodeActivity";

    private ImageView backImage;
    private TextView qrNameText;
    private ImageView qrCodeImage;
    private Button saveButton;
    private RelativeLayout qrCodeLayout;

    private void initViews() {
        ((TextView) findViewById(R.id.tvTitle)).setText(getString(R.string.str_title_qr_code));
        qrNameText = findViewById(R.id.tvQRName);
        saveButton = findViewById(R.id.btSaveQRCode);
        qrCodeLayout = findViewById(R.id.rlQRCode);
        qrCodeImage = findViewById(R.id.ivQRCode);
        backImage = findViewById(R.id.ivBack);
    }

    private void onBackClick(View view) {
        finish();
    }

    private void onSaveClick(View view) {
        requestStoragePermission();
    }

    private void onStoragePermissionGranted(List<String> permissions) {
        // Captures the whole rlQRCode layout as drawn on screen, not the bitmap set on the image
        // view. If the capture returns null, result stays false and the failure toast is shown.
        Bitmap saveQrBitmap = NfcUtils.captureViewBitmap(qrCodeLayout);
        boolean result = false;
        if (saveQrBitmap != null) {
            // On Android 10 (API 29) and later the picture goes through MediaStore; older versions
            // write it to DCIM.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                result = NfcUtils.saveBitmapToMediaStore(this, saveQrBitmap);
            }
            else {
                result = NfcUtils.saveBitmapToDcim(this, saveQrBitmap);
            }
        }
        Toast.makeText(this, result ? R.string.save_qr_image_success : R.string.save_qr_image_failed, Toast.LENGTH_SHORT).show();
    }

    private void onStoragePermissionDenied(List<String> denied) {
        Uri uri = Uri.parse("package:" + getPackageName());
        // Opens the system details page for this package so the user can grant storage access by
        // hand. The toast that follows explains why the page opened.
        Intent intent = new Intent("android.settings.APPLICATION_DETAILS_SETTINGS", uri);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
        Toast.makeText(this, getString(R.string.tips_save_picture_permission), Toast.LENGTH_LONG).show();
    }

    private void requestStoragePermission() {
        // Read and write storage are requested together, and the outcome goes to exactly one of
        // the two handlers.
        PermissionRequester
                .with(this)
                .runtime()
                .permission(Manifest.permission.WRITE_EXTERNAL_STORAGE,Manifest.permission.READ_EXTERNAL_STORAGE)
                .onGranted(this::onStoragePermissionGranted)
                .onDenied(this::onStoragePermissionDenied)
                .start();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.nfc_save_qr_code);
        initViews();

        backImage.setOnClickListener(this::onBackClick);
        saveButton.setOnClickListener(this::onSaveClick);

        Intent intent = getIntent();
        // Without a profile extra the project name is still shown, but no QR code is drawn.
        ProfileSettings projectInfo = (ProfileSettings) intent.getSerializableExtra("ProductInfoDTO");
        String projectName = intent.getStringExtra("ProjectName");
        qrNameText.setText(projectName);

        if (projectInfo != null) {
            String qrCodeStr = DaliConfigCodec.encodeString(projectInfo);
            // Renders the encoded profile string as a 1024 by 1024 black-on-white bitmap.
            Bitmap qrCodeBitmap = NfcUtils.createQrCodeBitmap(qrCodeStr, 1024, 1024, "UTF-8", "H", "1", Color.BLACK, Color.WHITE);
            qrCodeImage.setImageBitmap(qrCodeBitmap);
        }
    }
}
