/*
 * Waits for an NFC tag while this bottom-anchored dialog is in front, identifies the tag, and for
 * the ST25DV family reads a fixed block of tag memory. It then decodes that memory into a
 * ProfileSettings and hands it to NFCParameterSetActivity. onResume turns on foreground dispatch,
 * so tag intents arrive through onNewIntent and processIntent, which passes the Tag to
 * TagDiscoverTask. Its callback, onTagDiscovered, stores the tag and either starts an NfcReadTask
 * or reads the product name on a worker thread and shows a toast. onDataReady decodes the bytes,
 * records which parameters were present using a map chosen by device code, and forwards the
 * result. The tag field is the state shared between the callback, the worker thread and the read
 * task.
 */
package com.valvomex.dalinfctool.activity;

import app.nfc.util.AppLog;
import app.nfc.util.DaliConfigCodec;
import app.nfc.util.DaliParamLayout;
import nfc.core.ByteUtils;
import nfc.core.NfcTag;
import tag.ProductCatalog;
import nfc.core.ReaderException;
import app.device.ColorTempTable;
import app.device.DaliDeviceType;
import app.device.ParameterKey;
import app.settings.ProfileSettings;
import app.util.BoolMapFactory;
import app.nfc2.NfcReadTask;
import task.TagDiscoverTask;
import base.BaseActivity;

import android.app.PendingIntent;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.nfc.NfcAdapter;
import android.nfc.Tag;
import android.os.Build;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.Toast;

import com.valvomex.dalinfctool.R;

import java.nio.ByteBuffer;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

public class NFCReadActivity extends BaseActivity implements TagDiscoverTask.Listener, NfcReadTask.ReadCallback {
    public static final String TAG = "NFCReadActivity";
    /**
     * Set in onCreate from the "ProductId" extra, and only when that id is positive; otherwise it
     * stays null.
     */
    private DaliDeviceType productType = null;
    private NfcAdapter nfcAdapter;
    /**
     * Most recently discovered tag. It is written in onTagDiscovered before any read starts, so
     * readProductInfo and NfcReadTask both work on that tag.
     */
    private NfcTag tag;

    /**
     * Reading the product name talks to the tag, so it runs on a new thread; readProductInfo posts
     * its result back with runOnUiThread.
     */
    private void readTagInBackground() {
        new Thread(this::readProductInfo).start();
    }

    private void initViews() {
        // getDefaultAdapter returns null on devices without NFC, which is why onNewIntent, onPause
        // and onResume all check nfcAdapter before using it.
        nfcAdapter = NfcAdapter.getDefaultAdapter(this);

        Button cancelButton = findViewById(R.id.btCancel);
        cancelButton.setTextColor(Color.WHITE);
        cancelButton.setOnClickListener(v -> onCancelClicked(v));
    }

    /**
     * Only reached through runOnUiThread from readProductInfo; the message puts the tag's typeName
     * first and the product name in square brackets after it.
     */
    private void showUnsupportedProduct(String name) {
        String msg = getResources().getString(R.string.product_not_handled_yet,
                tag.typeName + "[" + name + "]");
        Toast.makeText(getApplication(), msg, Toast.LENGTH_LONG).show();
    }

    private void showUnknownTag() {
        String msg = getResources().getString(R.string.unknown_tag);
        Toast.makeText(getApplication(), msg, Toast.LENGTH_LONG).show();
    }

    /**
     * A ReaderException is printed and leaves productName null, so a failed read and a missing tag
     * both end in the unknown-tag toast rather than the unsupported-product one.
     */
    private void readProductInfo() {
        String productName = null;
        try {
            productName = Objects.nonNull(tag) ? tag.readProductName() : null;
        } catch (ReaderException e) {
            e.printStackTrace();
        }
        if (Objects.nonNull(productName)) {
            String name = productName;
            runOnUiThread(() -> showUnsupportedProduct(name));
        } else {
            runOnUiThread(this::showUnknownTag);
        }
    }

    private void onCancelClicked(View view) {
        finish();
    }

    /**
     * 保存标识到参数组中
     *
     * @param param   传值对象
     * @param enumKey 枚举的值
     * @param value   存在于原始数据中为true
     */
    private void putFlag(Map<Integer, Boolean> param, Integer enumKey, boolean value) {
        // A null map or null key is skipped without error, so a ParameterKey whose getKey returns
        // null adds no entry.
        if (Objects.nonNull(param) && Objects.nonNull(enumKey)) {
            param.put(enumKey, value);
        }
    }

    /**
     * 按设备类型保存参数标识
     *
     * @param productInfo 读取校验对象
     */
    private void collectFlags(ProfileSettings productInfo) {
        // The device code comes from getDepth, and the D4i check is done once and passed to the
        // DT6 and dual colour temperature branches. Because this is an if-else chain, a code
        // accepted by isDt6Device never reaches the CCT check. A code matching none of the three
        // branches leaves the toggle map unset.
        if (productInfo == null) return;

        // 判断设备类型
        final int deviceCode = productInfo.getDepth();
        final boolean d4iDevice = DaliDeviceType.isD4iDevice(deviceCode);
        if (DaliDeviceType.isDt6Device(deviceCode)) {
            collectStandardFlags(productInfo, d4iDevice);
        } else if (DaliDeviceType.isCctDeviceCode(deviceCode)) {
            collectExtendedFlags(productInfo, d4iDevice);
        } else if (DaliDeviceType.isZeroToTenVoltCode(deviceCode)) {
            collectV10Flags(productInfo);
        }
    }

    /**
     * 0-10V设备标识保存
     *
     * @param productInfo 读取校验对象
     */
    private void collectV10Flags(ProfileSettings productInfo) {
        if (productInfo == null) return;
        // The map is handed to setToggleMap first and then filled through the local reference.
        HashMap<Integer, Boolean> param = BoolMapFactory.newMap(); // 创建标志位容器
        productInfo.setToggleMap(param);

        // Each flag is true when the matching field was decoded, meaning it is non-null. For
        // example, a null scaleLevel stores false under TARGET_ELECTRICITY_V10.
        boolean scaleLevel = Objects.nonNull(productInfo.getScaleLevel());
        putFlag(param, ParameterKey.TARGET_ELECTRICITY_V10.getKey(), scaleLevel);
        boolean hueShift = Objects.nonNull(productInfo.getHueShift());
        putFlag(param, ParameterKey.DIMMING_MODE_10V.getKey(), hueShift);
        boolean midLevel = Objects.nonNull(productInfo.getMidLevel());
        putFlag(param, ParameterKey.DIMMING_CURVE_V10.getKey(), midLevel);
        boolean cyanLevel = Objects.nonNull(productInfo.getCyanLevel());
        putFlag(param, ParameterKey.GRADIENT_TIME_10V.getKey(), cyanLevel);
        boolean magentaLevel = Objects.nonNull(productInfo.getMagentaLevel());
        putFlag(param, ParameterKey.TURNOFF_VOLTAGE_10V.getKey(), magentaLevel);
        // The CLO flag looks at the group id inside getParamGroup() rather than at a top-level
        // field; the same rule is used in the other two branches.
        boolean cloStatus = Objects.nonNull(productInfo.getParamGroup().getGroupId());
        putFlag(param, ParameterKey.CLO_V10.getKey(), cloStatus);
    }

    /**
     * DT6设备标识保存
     *
     * @param productInfo 读取校验对象
     * @param d4iDevice   是否是D4i设备
     */
    private void collectStandardFlags(ProfileSettings productInfo, boolean d4iDevice) {
        if (productInfo == null) return;
        HashMap<Integer, Boolean> param = BoolMapFactory.newMap(); // 创建标志位容器
        productInfo.setToggleMap(param);

        boolean scaleLevel = Objects.nonNull(productInfo.getScaleLevel());
        putFlag(param, ParameterKey.TARGET_ELECTRICITY.getKey(), scaleLevel);
        boolean lightLevel = Objects.nonNull(productInfo.getLightLevel());
        putFlag(param, ParameterKey.DALI_ADDRESS.getKey(), lightLevel);
        boolean midLevel = Objects.nonNull(productInfo.getMidLevel());
        putFlag(param, ParameterKey.DIMMING_CURVE.getKey(), midLevel);

        // A combined item counts as present if any of its fields was decoded. For example, a
        // darkLevel with a null softness still sets BRIGHTNESS_MIN_MAX to true.
        boolean brightnessRange = Objects.nonNull(productInfo.getDarkLevel()) || Objects.nonNull(productInfo.getSoftness());
        putFlag(param, ParameterKey.BRIGHTNESS_MIN_MAX.getKey(), brightnessRange);
        boolean initBright = Objects.nonNull(productInfo.getGrain());
        putFlag(param, ParameterKey.INIT_BRIGHTNESS_COLOR_TEMP.getKey(), initBright);
        boolean errBright = Objects.nonNull(productInfo.getRedLevel());
        putFlag(param, ParameterKey.ERR_BRIGHTNESS_COLOR_TEMP.getKey(), errBright);

        // Any one of the four fade-related fields is enough to mark GRADIENT_RATE_TIME present.
        boolean fadeRate = Objects.nonNull(productInfo.getWarmth()) ||
                Objects.nonNull(productInfo.getCyanLevel()) || Objects.nonNull(productInfo.getYellowLevel())
                || Objects.nonNull(productInfo.getBlueLevel());
        putFlag(param, ParameterKey.GRADIENT_RATE_TIME.getKey(), fadeRate);
        boolean group = Objects.nonNull(productInfo.getVibrance());
        putFlag(param, ParameterKey.GROUP.getKey(), group);
        // A scene map that is present but empty counts as absent, so both checks are needed.
        boolean scene = Objects.nonNull(productInfo.getCurveMap()) && !productInfo.getCurveMap().isEmpty();
        putFlag(param, ParameterKey.SCENE.getKey(), scene);
        boolean cloStatus = Objects.nonNull(productInfo.getParamGroup().getGroupId());
        putFlag(param, ParameterKey.CLO.getKey(), cloStatus);

        // D4I_PARAMETER is put only for D4i devices; for other devices this method adds no entry
        // for that key.
        if (d4iDevice) {
            boolean d4iParam = Objects.nonNull(productInfo.getLensMode());
            putFlag(param, ParameterKey.D4I_PARAMETER.getKey(), d4iParam);
        }
    }

    /**
     * 双色温设备标识保存
     *
     * @param productInfo 读取校验对象
     * @param d4iDevice   是否是D4i设备
     */
    private void collectExtendedFlags(ProfileSettings productInfo, boolean d4iDevice) {
        if (productInfo == null) return;
        HashMap<Integer, Boolean> param = BoolMapFactory.newMap();
        productInfo.setToggleMap(param);

        boolean scaleLevel = Objects.nonNull(productInfo.getScaleLevel());
        putFlag(param, ParameterKey.TARGET_ELECTRICITY.getKey(), scaleLevel);
        boolean lightLevel = Objects.nonNull(productInfo.getLightLevel());
        putFlag(param, ParameterKey.DALI_ADDRESS.getKey(), lightLevel);
        boolean midLevel = Objects.nonNull(productInfo.getMidLevel());
        putFlag(param, ParameterKey.DIMMING_CURVE.getKey(), midLevel);

        boolean brightnessRange = Objects.nonNull(productInfo.getDarkLevel()) || Objects.nonNull(productInfo.getSoftness());
        putFlag(param, ParameterKey.BRIGHTNESS_MIN_MAX.getKey(), brightnessRange);
        boolean initBright = Objects.nonNull(productInfo.getGrain());
        putFlag(param, ParameterKey.INIT_BRIGHTNESS_COLOR_TEMP.getKey(), initBright);
        // Unlike the DT6 branch, the error item here also counts greenLevel.
        boolean errBright = Objects.nonNull(productInfo.getRedLevel()) || Objects.nonNull(productInfo.getGreenLevel());
        putFlag(param, ParameterKey.ERR_BRIGHTNESS_COLOR_TEMP.getKey(), errBright);

        // The colour temperature range and step items are collected only in this branch, not in
        // the DT6 or 0-10V branches.
        boolean colorTempRange = Objects.nonNull(productInfo.getTint()) || Objects.nonNull(productInfo.getShadowTone());
        putFlag(param, ParameterKey.COLOR_TEMP_RANGE.getKey(), colorTempRange);
        boolean colorTemp = Objects.nonNull(productInfo.getHighlightTone());
        putFlag(param, ParameterKey.COLOR_TEMP_STEP.getKey(), colorTemp);

        boolean fadeRate = Objects.nonNull(productInfo.getWarmth()) ||
                Objects.nonNull(productInfo.getCyanLevel()) || Objects.nonNull(productInfo.getYellowLevel())
                || Objects.nonNull(productInfo.getBlueLevel());
        putFlag(param, ParameterKey.GRADIENT_RATE_TIME.getKey(), fadeRate);
        boolean group = Objects.nonNull(productInfo.getVibrance());
        putFlag(param, ParameterKey.GROUP.getKey(), group);
        boolean scene = Objects.nonNull(productInfo.getCurveMap()) && !productInfo.getCurveMap().isEmpty();
        putFlag(param, ParameterKey.SCENE.getKey(), scene);
        boolean cloStatus = Objects.nonNull(productInfo.getParamGroup().getGroupId());
        putFlag(param, ParameterKey.CLO.getKey(), cloStatus);

        if (d4iDevice) {
            boolean lensMode = Objects.nonNull(productInfo.getLensMode());
            putFlag(param, ParameterKey.D4I_PARAMETER.getKey(), lensMode);
        }
    }

    @Override
    public void onTagDiscovered(NfcTag tag, ProductCatalog.ProductType type,
                                ReaderException cause) {
        // On failure the error is logged and a toast shown, and this.tag keeps its previous value.
        if (Objects.nonNull(cause)) {
            AppLog.logError(TAG, cause.toString());
            Toast.makeText(getApplication(), R.string.error_while_reading_the_tag, Toast.LENGTH_LONG).show();
        } else {
            this.tag = tag;
            // Product types fall into three groups. Generic type 4B, ISO 14443B and any unlisted
            // type get a background name read and a toast. The long list of ST and generic types
            // below does nothing. The ST25DV I/J variants get a full memory read.
            switch (type) {
                case PRODUCT_GENERIC_TYPE4B:
                case PRODUCT_GENERIC_ISO14443B:
                    readTagInBackground();
                    AppLog.logWarn(TAG, "Product not yet handled");
                    break;
                case PRODUCT_ST_LRi512:
                case PRODUCT_ST_LRi1K:
                case PRODUCT_ST_LRi2K:
                case PRODUCT_ST_LRiS2K:
                case PRODUCT_ST_LRiS64K:
                case PRODUCT_ST_M24SR02_Y:
                case PRODUCT_ST_M24SR04_Y:
                case PRODUCT_ST_M24SR04_G:
                case PRODUCT_ST_M24SR16_Y:
                case PRODUCT_ST_M24SR64_Y:
                case PRODUCT_ST_ST25TA16K:
                case PRODUCT_ST_ST25TA64K:
                case PRODUCT_ST_RENRIVEL64K:
                case PRODUCT_ST_RENRIVEL16K:
                case PRODUCT_ST_RENRIVEL04K_P:
                case PRODUCT_ST_RENRIVEL02K:
                case PRODUCT_ST_RENRIVEL512:
                case PRODUCT_ST_RENRIVEL02KC:
                case PRODUCT_ST_RENRIVEL512C:
                case PRODUCT_ST_ST25DV02K_W1:
                case PRODUCT_ST_ST25DV02K_W2:
                case PRODUCT_ST_M24LR16E_R:
                case PRODUCT_ST_M24LR64E_R:
                case PRODUCT_ST_M24LR64_R:
                case PRODUCT_ST_M24LR04E_R:
                case PRODUCT_ST_ST25TA02K:
                case PRODUCT_ST_ST25TA02KB:
                case PRODUCT_ST_ST25TA02K_P:
                case PRODUCT_ST_ST25TA02K_D:
                case PRODUCT_ST_ST25TA512:
                case PRODUCT_ST_ST25TA512B:
                case PRODUCT_ST_ST25TA512_K:
                case PRODUCT_ST_ST25TA02KB_P:
                case PRODUCT_ST_ST25TA02KB_D:
                case PRODUCT_GENERIC_TYPE5:
                case PRODUCT_GENERIC_TYPE5_AND_ISO15693:
                case PRODUCT_GENERIC_TYPE4:
                case PRODUCT_GENERIC_TYPE4A:
                case PRODUCT_GENERIC_TYPE2:
                case PRODUCT_ST_ST25TN01K:
                case PRODUCT_ST_ST25TN512:
                    // These types are accepted without a read or a message, so the dialog simply
                    // stays open.
                    break;
                case PRODUCT_ST_ST25DV64K_I:
                case PRODUCT_ST_ST25DV64K_J:
                case PRODUCT_ST_ST25DV16K_I:
                case PRODUCT_ST_ST25DV16K_J:
                case PRODUCT_ST_ST25DV04K_I:
                case PRODUCT_ST_ST25DV04K_J:
                case PRODUCT_ST_ST25DV04KC_I:
                case PRODUCT_ST_ST25DV04KC_J:
                case PRODUCT_ST_ST25DV16KC_I:
                case PRODUCT_ST_ST25DV16KC_J:
                case PRODUCT_ST_ST25DV64KC_I:
                case PRODUCT_ST_ST25DV64KC_J:
                    NfcReadTask nfcReadTask = new NfcReadTask(this.tag, this);
                    // The read length is the block size times the block count taken from
                    // DaliParamLayout, and the read starts at offset 0.
                    int size = DaliParamLayout.BLOCK_SIZE.getSize() * DaliParamLayout.BLOCK_NUMBER.getSize();
                    nfcReadTask.execute(size, 0, -1);
                    break;
                default:
                    readTagInBackground();
                    AppLog.logWarn(TAG, "Product not recognized");
            }
        }
    }

    @Override
    public void onDataReady(ByteBuffer buffer) {
        // If decoding returns null, an error toast is shown and the activity stays open for
        // another tap. Otherwise the flags are collected, the config is sent as the
        // "ProductInfoDTO" extra, and this dialog finishes.
        ProfileSettings config = DaliConfigCodec.readFromBuffer(buffer);
        if (config == null) {
            String errMsg = getResources().getString(R.string.str_identification_id_error);
            Toast.makeText(getApplication(), errMsg, Toast.LENGTH_LONG).show();
            return;  // 直接返回，不跳转
        }
        // Flags must be collected before putExtra so that the config placed in the intent already
        // carries its toggle map.
        collectFlags(config);
        Intent intent = new Intent(this, NFCParameterSetActivity.class);    // 1.确定参数
        intent.putExtra("ProductInfoDTO", config);
        startActivity(intent);
        finish();
    }

    /**
     * Tags whose normalized ID equals ColorTempTable.defaultPayload are not passed to
     * TagDiscoverTask. setIntent(null) clears the stored intent after any intent that carries a
     * tag, whether or not discovery ran.
     */
    void processIntent(Intent intent) {
        if (Objects.isNull(intent)) return;
        AppLog.logInfo(TAG, "processIntent " + intent);
        final Tag nfcTag = intent.getParcelableExtra(NfcAdapter.EXTRA_TAG);
        if (Objects.nonNull(nfcTag)) {
            if (!Arrays.equals(ByteUtils.normalizeId(nfcTag.getId()), ColorTempTable.defaultPayload)) {
                new TagDiscoverTask(this).execute(nfcTag);
            }
            setIntent(null);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The dialog theme is set before super.onCreate so that it applies when the window is
        // created.
        setTheme(R.style.MyDialogStyleBottom);
        super.onCreate(savedInstanceState);

        Window window = getWindow();
        // Full width, content height and bottom gravity make the dialog sit as a strip along the
        // bottom edge of the screen.
        window.getDecorView().setPadding(4, 0, 4, 0);
        WindowManager.LayoutParams lParams = window.getAttributes();
        lParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        lParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        lParams.gravity = Gravity.BOTTOM;
        window.setAttributes(lParams);

        setContentView(R.layout.nfc_read);

        // A missing extra gives -1, and only positive ids are resolved through
        // DaliDeviceType.fromCode.
        int productId = getIntent().getIntExtra("ProductId", -1);

        initViews();

        if (productId > 0) {
            productType = DaliDeviceType.fromCode(productId);
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        // When the adapter is absent or switched off, the intent is dropped and the user is asked
        // to turn NFC on.
        if (Objects.nonNull(nfcAdapter) && nfcAdapter.isEnabled()) {
            processIntent(intent);
        } else {
            Toast.makeText(this, R.string.str_please_open_nfc, Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // This undoes the enableForegroundDispatch call in onResume. Both exceptions are logged
        // and swallowed so that pausing does not crash.
        if (Objects.nonNull(nfcAdapter)) {
            try {
                nfcAdapter.disableForegroundDispatch(this);
                AppLog.logDebug(TAG, "disableForegroundDispatch");
            } catch (IllegalStateException ex) {
                AppLog.logNotice(TAG, "Illegal State Exception disabling NFC. " +
                        "Assuming application is terminating.");
            } catch (UnsupportedOperationException ex) {
                AppLog.logNotice(TAG, "FEATURE_NFC is unavailable.");
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Tech, tag and NDEF discovery are all routed to this activity; the tech list argument
        // below is null.
        IntentFilter techFilter = new IntentFilter(NfcAdapter.ACTION_TECH_DISCOVERED);
        IntentFilter tagFilter = new IntentFilter(NfcAdapter.ACTION_TAG_DISCOVERED);
        IntentFilter ndefFilter = new IntentFilter(NfcAdapter.ACTION_NDEF_DISCOVERED);
        IntentFilter[] intentFilters = new IntentFilter[]{techFilter, tagFilter, ndefFilter};

        // SINGLE_TOP makes dispatch deliver to the running instance through onNewIntent instead of
        // starting a new copy.
        Intent intent = new Intent(this, getClass()).addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        //兼容31以上及以下版本
        PendingIntent pendingIntent;
        // From API 31 a PendingIntent must state its mutability, and FLAG_MUTABLE lets the system
        // add the tag extras to the intent.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            pendingIntent = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_MUTABLE);
        } else {
            pendingIntent = PendingIntent.getActivity(this, 0, intent, 0);
        }
        // With no adapter no dispatch is registered, so this activity receives no tag intents from
        // onResume.
        if (nfcAdapter != null) {
            nfcAdapter.enableForegroundDispatch(this, pendingIntent, intentFilters,
                    null);
        }
    }
}
