/*
 * Foreground dispatch is turned on in onResume and off in onPause, so tags reach onNewIntent only
 * while this screen is in front. A discovered tag goes to TagDiscoverTask. Its callback,
 * onTagDiscovered, either ends the screen with a failure or starts a worker thread. That thread
 * turns the settings into frames with DaliConfigCodec, writes them in order, and posts the result
 * back to the UI thread, where finishWith sets the result and closes the screen.
 */
package com.valvomex.dalinfctool.activity;

import android.app.PendingIntent;
import android.content.Intent;
import android.content.IntentFilter;
import android.nfc.NfcAdapter;
import android.nfc.Tag;
import android.os.Build;
import android.os.Bundle;
import android.widget.Toast;

import com.valvomex.dalinfctool.R;

import java.util.Objects;

import app.device.ColorTempTable;
import app.nfc.util.AppLog;
import app.nfc.util.DaliConfigCodec;
import app.nfc.util.ParamValue;
import app.settings.ProfileSettings;
import base.BaseActivity;
import nfc.core.NfcTag;
import nfc.core.ReaderException;
import tag.ProductCatalog;
import task.TagDiscoverTask;

/**
 * Waits for a tag through foreground dispatch, as NFCReadActivity does, writes the frames of
 * the settings passed as "ProductInfoDTO" to it, and returns "WriteResult": MODE_ONE when every
 * frame was written, DEFAULT_MODE when the tag could not be read or written.
 */
public class NFCWriteActivity extends BaseActivity implements TagDiscoverTask.Listener {

    public static final String TAG = "NFCWriteActivity";
    private NfcAdapter nfcAdapter;
    private ProfileSettings settings;

    /**
     * The result code is always RESULT_OK; success or failure shows only in the WriteResult extra.
     * The cancel button finishes without calling setResult.
     */
    private void finishWith(int writeResult) {
        setResult(RESULT_OK, new Intent().putExtra("WriteResult", writeResult));
        finish();
    }

    /** Tag I/O refuses the UI thread, so the frames are written on a new thread. */
    private void writeFrames(NfcTag tag) {
        // Starts as success and changes only on a ReaderException. The first failing frame stops
        // the loop, so later frames are skipped and frames already written are not undone.
        int result = ColorTempTable.MODE_ONE;
        try {
            for (ParamValue frame : DaliConfigCodec.buildFrames(settings)) {
                tag.writeBytes(frame.getValue(), frame.getData());
            }
        } catch (ReaderException e) {
            AppLog.logError(TAG, e.toString());
            result = ColorTempTable.DEFAULT_MODE;
        }
        // Copied into an effectively final local so the lambda can capture it, because result is
        // reassigned above.
        int writeResult = result;
        runOnUiThread(() -> finishWith(writeResult));
    }

    @Override
    public void onTagDiscovered(NfcTag tag, ProductCatalog.ProductType type, ReaderException cause) {
        // A discovery error or a null tag ends the screen at once with DEFAULT_MODE; no write is
        // attempted.
        if (Objects.nonNull(cause) || Objects.isNull(tag)) {
            finishWith(ColorTempTable.DEFAULT_MODE);
        } else {
            new Thread(() -> writeFrames(tag)).start();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The theme is set before super.onCreate so that the bottom dialog style applies to the
        // window.
        setTheme(R.style.MyDialogStyleBottom);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.nfc_read);
        // settings is used only once a tag arrives and the frames are built.
        settings = (ProfileSettings) getIntent().getSerializableExtra("ProductInfoDTO");
        nfcAdapter = NfcAdapter.getDefaultAdapter(this);
        findViewById(R.id.btCancel).setOnClickListener(v -> finish());
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        Tag nfcTag = intent.getParcelableExtra(NfcAdapter.EXTRA_TAG);
        // A tag that arrives while NFC is off or unavailable shows the hint instead of being
        // written. An intent without a tag is ignored.
        if (Objects.isNull(nfcAdapter) || !nfcAdapter.isEnabled()) {
            Toast.makeText(this, R.string.str_please_open_nfc, Toast.LENGTH_SHORT).show();
        } else if (Objects.nonNull(nfcTag)) {
            new TagDiscoverTask(this).execute(nfcTag);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (Objects.nonNull(nfcAdapter)) {
            nfcAdapter.disableForegroundDispatch(this);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // SINGLE_TOP brings the tag intent back to this running instance through onNewIntent
        // instead of starting a new one.
        Intent intent = new Intent(this, getClass()).addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        // From Android 12 a PendingIntent must state its mutability. It is made mutable so that
        // the system can add the tag extras to it.
        int flags = Build.VERSION.SDK_INT >= Build.VERSION_CODES.S ? PendingIntent.FLAG_MUTABLE : 0;
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, intent, flags);
        if (nfcAdapter != null) {
            // The null tech list lets tags of any technology through the three filters.
            nfcAdapter.enableForegroundDispatch(this, pendingIntent, new IntentFilter[]{
                    new IntentFilter(NfcAdapter.ACTION_TECH_DISCOVERED),
                    new IntentFilter(NfcAdapter.ACTION_TAG_DISCOVERED),
                    new IntentFilter(NfcAdapter.ACTION_NDEF_DISCOVERED)}, null);
        }
    }
}
