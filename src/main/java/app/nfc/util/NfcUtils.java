/*
 * Static helpers for the NFC parameter screens. Seek-bar listeners turn slider moves into writes
 * on a shared ProfileSettings and into display labels built by the format methods at the end.
 * updateVisibleParameters fills the settings' toggle map once per device type, so the screen knows
 * which parameter rows to show. serializeConfig and convertToDeviceConfig copy the same fields
 * between ProfileSettings and the Gson-serialised Settings, one in each direction. The rest
 * renders QR codes and view snapshots, saves bitmaps to the gallery, styles the three tabs and
 * stops tag tasks.
 */
package app.nfc.util;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.SeekBar;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.valvomex.dalinfctool.R;
import com.valvomex.dalinfctool.activity.NFCParameterSetActivity;

import app.device.ColorTempTable;
import app.device.DaliDeviceType;
import app.device.ParameterKey;
import app.nfc.Type4Tag;
import nfc.core.NfcTag;
import nfc.type5.Type5Tag;
import app.nfc.typef.TagTypeF;
import app.settings.Defaults;
import app.settings.LevelParams;
import app.settings.ParamGroup;
import app.settings.ProfileSettings;
import app.settings.Settings;
import app.settings.ValueTriplet;
import app.util.BoolMapFactory;
import app.util.ListUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.Objects;

/**
 * NFC 参数设置相关的通用工具方法。
 */
public final class NfcUtils {

    // 重置所有标签页的样式
    public static void styleAllTabsNormal(Context context, TextView tab1, TextView tab2, TextView tab3) {
        // 设置所有标签页为未选中状态
        tab1.setTextColor(context.getColor(R.color.colorFontAlpha5));
        tab2.setTextColor(context.getColor(R.color.colorFontAlpha5));
        tab3.setTextColor(context.getColor(R.color.colorFontAlpha5));

        // 设置所有标签页为普通背景
        tab1.setBackground(context.getDrawable(R.drawable.nfc_button_bg3));
        tab2.setBackground(context.getDrawable(R.drawable.nfc_button_bg3));
        tab3.setBackground(context.getDrawable(R.drawable.nfc_button_bg3));
    }

    /**
     * Wires the bar with no change listener, so it suits only bars whose branch below never calls
     * the listener.
     */
    public static void bindSeekBar(SeekBar seekBar, TextView progressView, ParameterKey paramKey, ProfileSettings profileSettings) {
        bindSeekBarWithCallback(seekBar, progressView, paramKey, profileSettings, null);
    }

    /**
     * One listener serves every bar. The branch is chosen first by paramKey and then by the bar's
     * view id, so a bar whose id matches no branch under its key still gets its raw progress
     * shown.
     */
    public static void bindSeekBarWithCallback(SeekBar seekBar, TextView progressView, final ParameterKey paramKey, final ProfileSettings profileSettings, final NFCParameterSetActivity.ParamChangedListener paramChangedListener) {
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean b) {
                // The raw progress is the fallback label, as for COLOR_TEMP_STEP and for keys with
                // no branch.
                String label = String.valueOf(progress);
                // onProgressChanged ignores the fromUser flag, so a call to setProgress from code
                // also writes into profileSettings, not just a drag by the user.
                if (ParameterKey.BRIGHTNESS_MIN_MAX == paramKey) {
                    // 亮度范围设置,即设置最大最小亮度
                    String progressStr = formatBrightnessValue(profileSettings, progress);
                    label = progressStr;
                    // Both the minimum and maximum brightness bars share BRIGHTNESS_MIN_MAX, so
                    // only the view id tells the two values apart.
                    if (seekBar.getId() == R.id.sbBrightness) {
                        //最小亮度
                        profileSettings.setDarkLevel(progress);
                    } else if (seekBar.getId() == R.id.sbMaxCurBrightness) {
                        //最大亮度
                        profileSettings.setSoftness(progress);
                    }
                } else if (ParameterKey.INIT_BRIGHTNESS_COLOR_TEMP == paramKey) {
                    // 开灵亮度和开灵色温 Init level and temperature
                    if (seekBar.getId() == R.id.sbPowerOnBrightness) {
                        //开灵亮度
                        String progressStr = formatInitBrightness(seekBar.getContext(), profileSettings, progress);
                        label = progressStr;
                        profileSettings.setGrain(progress);
                        // This dereferences paramChangedListener with no null check, so this bar
                        // must be wired through bindSeekBarWithCallback with a real listener, not
                        // through bindSeekBar.
                        paramChangedListener.onParamChanged(ParameterKey.INIT_BRIGHTNESS_COLOR_TEMP);
                    } else if (seekBar.getId() == R.id.sbPowerOnColorTemperature) {
                        //开灵色温
                        int newTemp = (progress * seekBar.getKeyProgressIncrement() + Defaults.TEMP_MIN);
                        // The progress is a step count, turned into kelvin as progress times the
                        // key increment plus TEMP_MIN. For example, progress 5 with an increment
                        // of 100 stores TEMP_MIN + 500.
                        profileSettings.setEdgeLevel(newTemp);
                        label = newTemp + "K";
                    }
                } else if (ParameterKey.ERR_BRIGHTNESS_COLOR_TEMP == paramKey) {
                    // 故障亮度和故障色温(failurelevel and temperature)
                    if (seekBar.getId() == R.id.sbSystemFailureBrightness) {
                        //故障亮度
                        String progressStr = formatSystemFailureBrightness(seekBar.getContext(), profileSettings, progress);
                        label = progressStr;
                        profileSettings.setRedLevel(progress);
                        // Called after setRedLevel so the listener reads the updated value;
                        // this bar also needs a non-null listener.
                        paramChangedListener.onParamChanged(ParameterKey.ERR_BRIGHTNESS_COLOR_TEMP);
                    } else if (seekBar.getId() == R.id.sbSystemFailureColorTemperature) {
                        //故障色温
                        int newTemp = (progress * seekBar.getKeyProgressIncrement() + Defaults.TEMP_MIN);
                        profileSettings.setGreenLevel(newTemp);
                        label = newTemp + "K";
                    }
                } else if(ParameterKey.GRADIENT_RATE_TIME == paramKey) {
                    //渐变速率,渐变时间
                    Integer gradientType = (Integer) seekBar.getTag();
                    if (seekBar.getId() == R.id.sbGradientTime) {
                        // 渐变时间(gradualtime)
                        profileSettings.setCyanLevel(progress);
                        label = formatGradientValue(gradientType, progress);
                    } else if (seekBar.getId() == R.id.sbGradientRate) {
                        // 渐变速率(gradualrate)
                        label = formatGradientValue(gradientType, progress);
                        profileSettings.setBlueLevel(progress);
                    }
                } else if(ParameterKey.COLOR_TEMP_STEP == paramKey){
                    //色温步长
                    profileSettings.setHighlightTone(progress);
                }else if(ParameterKey.GRADIENT_TIME_10V == paramKey){
                    //0_10V渐变时间
                    profileSettings.setCyanLevel(progress);
                    // The 0-10V gradient always uses format type 0, so the label carries a
                    // per-second rate.
                    label = formatGradientValue(0, progress);
                }else if(ParameterKey.TURNOFF_VOLTAGE_10V == paramKey){
                    //0_10V关灯电压
                    profileSettings.setMagentaLevel(progress);
                    // The stored value is in tenths of a volt. For example, progress 35 shows as
                    // 35(3.5V).
                    label = formatVoltage10V(progress);
                }
                // The label is set after the settings write, and on every branch, so the text
                // always tracks the bar.
                progressView.setText(label);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
    }

    // 设置RadioButton的选中状态、字体颜色和左侧图标
    public static void setRadioButtonStyle(Context context, RadioButton radioButton, boolean checked, int fontColor, int drawableId) {
        radioButton.setChecked(checked);
        radioButton.setTextColor(context.getColor(fontColor));
        Drawable drawable = context.getResources().getDrawable(drawableId);
        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
        // 设置图片的长宽,否则会显示不出来
        radioButton.setCompoundDrawables(drawable, null, null, null);
    }

    // 更新页面需要显示的控件和图标
    public static void updateVisibleParameters(ProfileSettings profileSettings) {
        // A null settings object leaves nothing to mark, so the call does nothing.
        if (profileSettings == null) return;
        // 已有可视参数设定时不再重新设置
        if (profileSettings.getToggleMap() != null && profileSettings.getToggleMap().size() > 0) {
            // An existing non-empty toggle map, whether loaded or built earlier, is kept as is and
            // never rebuilt.
            return;
        }

        // getDepth holds the device type code that is tested below.
        int deviceType = profileSettings.getDepth();
        // The D4i flag is worked out before the branch, so each mark method can add the D4i row on
        // top of its base list.
        boolean hasD4i = DaliDeviceType.isD4iDevice(deviceType);
        // The checks run in order, DT6 first, then CCT, then 0-10V, so a code that matched more
        // than one would take the first. A code matching none leaves the toggle map untouched.
        if (DaliDeviceType.isDt6Device(deviceType)) {
            //DT6设备
            markDaliParams(profileSettings, hasD4i);
        } else if (DaliDeviceType.isCctDeviceCode(deviceType)) {
            // CCT色温调光
            markColorTempParams(profileSettings, hasD4i);
        }else if (DaliDeviceType.isZeroToTenVoltCode(deviceType)) {
            //0_10V设备
            markVoltage10VParams(profileSettings, hasD4i);
        }
    }

    /**
     * This builds the 0-10V row set, which is fixed. hasD4i does not change it.
     */
    private static void markVoltage10VParams(ProfileSettings profileSettings, boolean hasD4i){
        // The new map is installed first and filled afterwards. The second setToggleMap at the end
        // installs the same object again.
        Map<Integer, Boolean> visibleParamMap = BoolMapFactory.newMap();
        profileSettings.setToggleMap(visibleParamMap);

        // These are six codes, none of them shared with the DALI lists.
        List<Integer> visibleParams = ListUtils.listOf(
                ParameterKey.TARGET_ELECTRICITY_V10.getCode(),
                ParameterKey.DIMMING_MODE_10V.getCode(),
                ParameterKey.DIMMING_CURVE_V10.getCode(),
                ParameterKey.GRADIENT_TIME_10V.getCode(),
                ParameterKey.TURNOFF_VOLTAGE_10V.getCode(),
                ParameterKey.CLO_V10.getCode()
        );

        // Only true entries are written. Codes left out of the list get no entry at all.
        for (Integer key : visibleParams) {
            visibleParamMap.put(key, true);
        }

        profileSettings.setToggleMap(visibleParamMap);

    }

    // dali设备显示参数设定
    private static void markDaliParams(ProfileSettings profileSettings, boolean hasD4i) {
        // This builds the DT6 row set: ten base codes, plus D4I_PARAMETER when hasD4i is true.
        Map<Integer, Boolean> visibleParamMap = BoolMapFactory.newMap();
        profileSettings.setToggleMap(visibleParamMap);
        // DT6设备的可视参数设定
        List<Integer> visibleParams = ListUtils.listOf(
                ParameterKey.TARGET_ELECTRICITY.getCode(),
                ParameterKey.DALI_ADDRESS.getCode(),
                ParameterKey.DIMMING_CURVE.getCode(),
                ParameterKey.BRIGHTNESS_MIN_MAX.getCode(),
                ParameterKey.INIT_BRIGHTNESS_COLOR_TEMP.getCode(),
                ParameterKey.ERR_BRIGHTNESS_COLOR_TEMP.getCode(),
                ParameterKey.GRADIENT_RATE_TIME.getCode(),
                ParameterKey.GROUP.getCode(),
                ParameterKey.SCENE.getCode(),
                ParameterKey.CLO.getCode()
        );

        // This add requires ListUtils.listOf to return a mutable list.
        if (hasD4i) {
            visibleParams.add(ParameterKey.D4I_PARAMETER.getCode());
        }

        for (Integer key : visibleParams) {
            visibleParamMap.put(key, true);
        }

        profileSettings.setToggleMap(visibleParamMap);
    }

    /**
     * This builds the CCT row set. It matches the DT6 set except that SCENE-adjacent colour rows
     * COLOR_TEMP_RANGE and COLOR_TEMP_STEP are added, making twelve base codes, plus D4i when
     * flagged.
     */
    private static void markColorTempParams(ProfileSettings profileSettings, boolean hasD4i) {
        Map<Integer, Boolean> visibleParamMap = BoolMapFactory.newMap();
        profileSettings.setToggleMap(visibleParamMap);
        // CCT调光设备的可视参数设定
        List<Integer> visibleParams = ListUtils.listOf(
                ParameterKey.TARGET_ELECTRICITY.getCode(),
                ParameterKey.DALI_ADDRESS.getCode(),
                ParameterKey.DIMMING_CURVE.getCode(),
                ParameterKey.BRIGHTNESS_MIN_MAX.getCode(),
                ParameterKey.INIT_BRIGHTNESS_COLOR_TEMP.getCode(),
                ParameterKey.ERR_BRIGHTNESS_COLOR_TEMP.getCode(),
                ParameterKey.COLOR_TEMP_RANGE.getCode(),
                ParameterKey.COLOR_TEMP_STEP.getCode(),
                ParameterKey.GRADIENT_RATE_TIME.getCode(),
                ParameterKey.GROUP.getCode(),
                ParameterKey.SCENE.getCode(),
                ParameterKey.CLO.getCode()
        );

        if (hasD4i) {
            visibleParams.add(ParameterKey.D4I_PARAMETER.getCode());
        }

        for (Integer key : visibleParams) {
            visibleParamMap.put(key, true);
        }
        profileSettings.setToggleMap(visibleParamMap);
    }

    // 生成二维码
    public static Bitmap createQrCodeBitmap(String content, int width, int height, String charSet, String errorCorrection, String margin, int foreColor, int backColor) {
        // Null or empty content returns null before any encoding is tried.
        if (TextUtils.isEmpty(content)) {
            return null;
        }
        // Only negative sizes are rejected here. A size of zero passes this check.
        if (width < 0 || height < 0) {
            return null;
        }
        try {
            // Each hint is added only when its string is non-empty, so a null or empty argument
            // leaves that choice to ZXing's default.
            Hashtable<EncodeHintType, String> hints = new Hashtable<EncodeHintType, String>();
            // 设置编码字符集
            if(!TextUtils.isEmpty(charSet)) {
                hints.put(EncodeHintType.CHARACTER_SET, charSet);
            }
            // 设置容错级别 L “M” “Q” “H”
            if(!TextUtils.isEmpty(errorCorrection)) {
                hints.put(EncodeHintType.ERROR_CORRECTION, errorCorrection);
            }
            // 设置边距
            if(!TextUtils.isEmpty(margin)){
                hints.put(EncodeHintType.MARGIN, margin);
            }
            // The matrix is requested at exactly width by height, so each matrix cell maps to one
            // pixel below.
            BitMatrix bitMatrix = new QRCodeWriter().encode(content, BarcodeFormat.QR_CODE, width, height, hints);

            // The pixel array is row-major. The pixel (x, y) sits at y * width + x, so with width
            // 200 the pixel (5, 2) is index 405.
            int[] pixels = new int[width * height];
            // 逐个像素按二维码矩阵填充前景色或背景色，
            // 两个for循环是图片横列扫描的结果
            for (int y = 0; y < height; y++) {
                for (int x = 0; x < width; x++) {
                    if (bitMatrix.get(x, y)) {
                        pixels[y * width + x] = foreColor;
                    } else {
                        pixels[y * width + x] = backColor;
                    }
                }
            }
            // 生成二维码图片的格式
            Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            // The stride equals the width because the rows in the array are packed with no
            // padding.
            bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
            return bitmap;
        } catch (WriterException e) {
            // An encoding failure is logged and turned into null, so callers must handle a null
            // bitmap.
            Log.e("NFCToolsUtils createQRCodeBitmap", "生成二维码失败", e);
            return null;
        }
    }

    /**
     * The row is inflated with attachToRoot false, so it takes its layout params from the parent.
     * The explicit addView then attaches it. The row view is returned, not the parent, so the
     * caller can look up its child views.
     */
    public static View inflateAndAddView(Context context, int layoutId, LinearLayout detailsLinearLayout) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View rowViewGroup = inflater.inflate(layoutId, detailsLinearLayout, false);
        detailsLinearLayout.addView(rowViewGroup);
        return rowViewGroup;
    }

    // 序列化配置
    public static String serializeConfig(ProfileSettings settings) {
        // A null argument is replaced by a fresh ProfileSettings, so the result is always valid
        // JSON, never null.
        if (Objects.isNull(settings)) {
            settings = new ProfileSettings();
        }
        // Each ProfileSettings field is copied into a same-position Settings field.
        // convertToDeviceConfig reads them back in the same pairs, so a field renamed or added on
        // one side must be added on the other.
        Settings ds = new Settings();
        ds.setSensorWidth(settings.getProductId());
        ds.setCode(settings.getDepth());
        ds.setGainLevel(settings.getScaleLevel());
        ds.setBrightnessLevel(settings.getLightLevel());
        ds.setExposureBias(settings.getMidLevel());
        ds.setSaturationLevel(settings.getDarkLevel());
        ds.setContrastLevel(settings.getSoftness());
        ds.setHueLevel(settings.getGrain());
        ds.setWhiteBalanceGain(settings.getEdgeLevel());
        ds.setLowLightLevel(settings.getRedLevel());
        ds.setHighLightLevel(settings.getGreenLevel());
        ds.setShadowLevel(settings.getBlueLevel());
        ds.setRedGain(settings.getCyanLevel());
        ds.setBlueGain(settings.getYellowLevel());
        ds.setGreenGain(settings.getWarmth());
        ds.setColorTemp(settings.getTint());
        ds.setTintLevel(settings.getShadowTone());
        ds.setGammaLevel(settings.getHighlightTone());

        // This is written into the caller's settings as well as the output. The empty scene map
        // and CLO list below are filled in place before they are copied, which changes the object
        // passed in.
        ds.setRotation(settings.getVibrance());

        // 确保情景参数的结构完整
        if (settings.getCurveMap().size() == 0) {
            // An empty scene map is padded to SCENE_COUNT default entries, so the JSON always
            // carries the full scene structure.
            for (int i = 0; i < Defaults.SCENE_COUNT; i++) {
                settings.getCurveMap().put(i, new LevelParams(Defaults.DEFAULT_FRAME_TYPE, Defaults.DEFAULT_QUALITY, Defaults.LEVELS));
            }
        }

        ds.setChannelCurves(settings.getCurveMap());

        // The CLO group id is serialised as its own field, separate from the group object set at
        // the next step.
        ds.setZoomLevel(settings.getParamGroup().getGroupId());
        // 确保CLO参数列表的结构完整
        if (settings.getParamGroup().getEntries().size() == 0) {
            // An empty CLO entry list is padded to CLO_PARAM_COUNT default triplets, in the same
            // way as the scenes.
            for (int i = 0; i < Defaults.CLO_PARAM_COUNT; i++) {
                settings.getParamGroup().getEntries().add(new ValueTriplet(Defaults.DEFAULT_SIZE, Defaults.DEFAULT_ORIENTATION, Defaults.DEFAULT_ENTRY_SIZE));
            }
        }
        ds.setParamGroup(settings.getParamGroup());

        ds.setSharpnessLevel(settings.getHueShift());

        ds.setDenoiseLevel(settings.getMagentaLevel());

        ds.setSelectedIndex(settings.getLensMode());

        // Unlike the other fields, the toggle map is serialised but not read back by
        // convertToDeviceConfig.
        ds.setFlagMap(settings.getToggleMap());

        // A new Gson is built for each call, and the Settings object is serialised by reflection
        // over its fields.
        return new Gson().toJson(ds);
    }

    /**
     * This is the reverse of serializeConfig. settings must be non-null, since its getters are
     * called with no check. The toggle map is not copied, so the result must have its visible rows
     * rebuilt, for example through updateVisibleParameters.
     */
    public static ProfileSettings convertToDeviceConfig(Settings settings) {
        ProfileSettings config = new ProfileSettings();
        config.setProductId(settings.getSensorWidthValue());
        config.setDepth(settings.getCode());
        config.setScaleLevel(settings.getGainLevel());
        config.setLightLevel(settings.getBrightnessLevel());
        config.setMidLevel(settings.getExposureBias());
        config.setDarkLevel(settings.getSaturationLevel());
        config.setSoftness(settings.getContrastLevel());
        config.setGrain(settings.getHueLevel());
        config.setEdgeLevel(settings.getWhiteBalanceGain());
        config.setRedLevel(settings.getLowLightLevel());
        config.setGreenLevel(settings.getHighLightLevel());
        config.setBlueLevel(settings.getShadowLevel());
        config.setCyanLevel(settings.getRedGain());
        config.setYellowLevel(settings.getBlueGain());
        config.setWarmth(settings.getGreenGain());
        config.setTint(settings.getColorTemp());
        config.setShadowTone(settings.getTintLevel());
        config.setHighlightTone(settings.getGammaLevel());
        config.setVibrance(settings.getRotation());
        // The scene map and the param group are passed across as object references, with no
        // per-entry copying done here.
        config.setCurveMap(settings.getChannelCurves());
        config.setParamGroup(settings.getParamGroup());
        // Must run after setParamGroup, because the mode is written into the config object just
        // installed; swapping the two lines would put the mode on an object that is then replaced.
        config.getParamGroup().setGroupId(settings.getZoomLevel());
        // The remaining scalar fields map back in the same pairs that serializeConfig wrote.
        config.setHueShift(settings.getSharpnessLevel());
        config.setMagentaLevel(settings.getDenoiseLevel());
        config.setLensMode(settings.getSelectedIndex());
        return config;
    }

    /**
     * Returns its argument unchanged.
     */
    public static int idValue(int v) {
        return v;
    }

    // 截取控件快照
    public static Bitmap captureViewBitmap(View view) {
        // 开启绘制缓存
        view.setDrawingCacheEnabled(true);
        // 创建位图
        Bitmap bitmap = Bitmap.createBitmap(view.getDrawingCache());
        // 关闭缓存
        view.setDrawingCacheEnabled(false);
        // The snapshot is created while the drawing cache is still on, because getDrawingCache
        // builds the cache only while caching is enabled.
        return bitmap;
    }

    // 隐藏输入法
    public static void hideKeyboard(Context context, View view) {
        // The soft keyboard is hidden through the window token of the given view, so that view
        // must be attached to a window.
        InputMethodManager inputMethodManager = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        // Flag 0 places no extra condition on hiding the keyboard.
        inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    // 停止标签任务
    public static void stopTagTask(NfcTag nfcTag) {
        // Each supported tag class is cancelled in its own way. Type5Tag drains its queue with
        // flushQueue rather than stopTask.
        if (nfcTag instanceof Type4Tag) {
            ((Type4Tag) nfcTag).stopTask();
        } else if (nfcTag instanceof Type5Tag) {
            ((Type5Tag) nfcTag).flushQueue();
        } else if (nfcTag instanceof TagTypeF) {
            ((TagTypeF) nfcTag).stopTask();
        } else {
            // Any other NfcTag subclass, and a null tag, only produce a log line, with nothing
            // stopped.
            Log.e("NFCToolsUtils", "Tag not supported yet!");
        }
    }

    // 判断是不是TagTypeF
    public static boolean isTagTypeF(NfcTag nfcTag) {
        // instanceof yields false for null, so a null tag reports false here and in the two checks
        // below.
        if (nfcTag instanceof TagTypeF) {
            return true;
        }
        return false;
    }

    // 判断是不是Type4Tag
    public static boolean isType4Tag(NfcTag nfcTag) {
        if (nfcTag instanceof Type4Tag) {
            return true;
        }
        return false;
    }

    // 判断是不是Type5Tag
    public static boolean isType5Tag(NfcTag nfcTag) {
        if (nfcTag instanceof Type5Tag) {
            return true;
        }
        return false;
    }

    /**
     * 参数重置
     */
    public static void resetParameters(ProfileSettings profileSettings) {
        // A null profile is ignored, so the method never throws on a missing profile.
        if (profileSettings == null) {
            return;
        }

        // 恢复工厂默认参数
        profileSettings.setScaleLevel(profileSettings.getGainBoost());
        // The scale level is reset from the profile's own gain-boost value, not from a shared
        // constant, so each device keeps its own value.
        profileSettings.setHueShift(Defaults.DEFAULT_ZERO_OFFSET);
        // The scalar fields are each set to a fixed Defaults constant, which overwrites every
        // value the user has edited.
        profileSettings.setLightLevel(Defaults.MAX_CHANNEL_VALUE);
        profileSettings.setMidLevel(Defaults.DEFAULT_SHIFT);
        profileSettings.setDarkLevel(Defaults.DEFAULT_BIAS);
        profileSettings.setSoftness(Defaults.DEFAULT_LEVEL);
        profileSettings.setGrain(Defaults.DEFAULT_CONTRAST);
        profileSettings.setEdgeLevel(Defaults.COLOR_TEMP_DAYLIGHT);
        profileSettings.setRedLevel(Defaults.DEFAULT_GRAIN);
        profileSettings.setGreenLevel(Defaults.COLOR_TEMP_DAYLIGHT);
        profileSettings.setBlueLevel(Defaults.SCENE_SEVEN);
        profileSettings.setCyanLevel(Defaults.DEFAULT_CURVE);
        profileSettings.setMagentaLevel(Defaults.DEFAULT_FLASH);
        profileSettings.setYellowLevel(Defaults.DEFAULT_HIGH);
        profileSettings.setWarmth(Defaults.DEFAULT_ROTATION);

        profileSettings.setTint(Defaults.DEFAULT_TEMPERATURE);
        profileSettings.setShadowTone(Defaults.COLOR_TEMP_TUNGSTEN);
        profileSettings.setHighlightTone(Defaults.DEFAULT_TINT);
        profileSettings.setVibrance(Defaults.DEFAULT_BLUE);

        // 情景参数
        Map<Integer, LevelParams> scenarioMaps = new HashMap<>();
        // A new map of SCENE_COUNT default scenes replaces the old one, rather than the old one
        // being cleared.
        for (int i = 0; i < Defaults.SCENE_COUNT; i++) {
            scenarioMaps.put(i, new LevelParams(Defaults.DEFAULT_FRAME_TYPE, Defaults.DEFAULT_QUALITY, Defaults.LEVELS));
        }
        // Swapping in a new map means any outside reference to the old scene map no longer
        // reflects this profile.
        profileSettings.setCurveMap(scenarioMaps);
        profileSettings.getParamGroup().setGroupId(Defaults.DEFAULT_YELLOW);

        // CLO参数
        ParamGroup tmpCloParams = new ParamGroup(Defaults.DEFAULT_ENTRY_SIZE);
        // The new group is installed before its entry list is built, and the later setGroupId goes
        // through getParamGroup, so it reaches this new group.
        profileSettings.setParamGroup(tmpCloParams);
        List<ValueTriplet> tmpCloList = ListUtils.newList();
        tmpCloParams.setEntries(tmpCloList);
        // CLO_PARAM_COUNT default triplets are added, the same padding that serializeConfig uses.
        for (int i = 0; i < Defaults.CLO_PARAM_COUNT; i++) {
            tmpCloList.add(new ValueTriplet(Defaults.DEFAULT_SIZE, Defaults.DEFAULT_ORIENTATION, Defaults.DEFAULT_ENTRY_SIZE));
        }

        // The new group's CLO mode, which DALI and 0-10V devices share, is set to the default.
        profileSettings.getParamGroup().setGroupId(Defaults.DEFAULT_YELLOW);
    }

    // 保存位图到外部存储的DCIM目录
    public static boolean saveBitmapToDcim(Context context, Bitmap bitmap) {
        // Writes straight into the DCIM folder at the root of shared storage. The mkdir result is
        // not checked, so a failure shows up when the stream is opened.
        File dcimFile = new File(Environment.getExternalStorageDirectory(), "/DCIM");
        if (!dcimFile.exists()) {
            dcimFile.mkdir();
        }

        // The name carries the current time in milliseconds, so two saves in the same millisecond
        // would target the same file.
        String imgName = "dali_nfc_" + System.currentTimeMillis() + ".png";
        File imageFile = new File(dcimFile, imgName);
        FileOutputStream out = null;

        // Any exception, from opening the stream to sending the broadcast, makes the method return
        // false.
        try {
            out = new FileOutputStream(imageFile);
            // PNG is lossless, so the quality value 80 has no effect on the output.
            bitmap.compress(Bitmap.CompressFormat.PNG, 80, out);
            out.flush();
            out.close();

            // 通过此方法更新媒体库的变更，让新添加的图片能够显示在相册中
            Uri uri = Uri.fromFile(imageFile);
            Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
            intent.setData(uri);
            context.sendBroadcast(intent);

            // The return value reports only that the file was written and the scan was broadcast,
            // not that the scan finished.
            return true;
        } catch (Exception e) {
            // The failure is only printed. The caller learns of it from the false result.
            e.printStackTrace();
            return false;
        } finally {
            // 回收bmp图片,避免内存溢出
            bitmap.recycle();

            // 关闭流
            if (out != null) {
                // On the exception path the stream may still be open, so it is closed here. On
                // success it was already closed, and closing it again is harmless.
                try {
                    out.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    // 通过MediaStore保存位图到相册
    public static boolean saveBitmapToMediaStore(Context context, Bitmap bitmap) {
        // This saves through MediaStore, so no raw file path is needed. The bitmap is recycled in
        // finally on every path, so the caller must not use it after this call.
        OutputStream output = null;
        Uri uri = null;

        // The storage state picks the target collection: external images when the medium is
        // mounted, internal images otherwise.
        String storageState = Environment.getExternalStorageState();
        String imgName = "dali_nfc_" + System.currentTimeMillis() + ".png";

        // 创建 ContentValues 对象，设置元数据
        ContentValues values = new ContentValues();
        // The title and display name share one time-stamped name, for example dali_nfc_ followed
        // by the epoch milliseconds and .png.
        values.put(MediaStore.Images.Media.TITLE, imgName);
        values.put(MediaStore.Images.Media.DISPLAY_NAME, imgName);
        values.put(MediaStore.Images.Media.MIME_TYPE, "image/png");
        values.put(MediaStore.Images.Media.DATE_TAKEN, System.currentTimeMillis());
        // RELATIVE_PATH places the entry under DCIM inside the chosen collection.
        values.put(MediaStore.Images.Media.RELATIVE_PATH, Environment.DIRECTORY_DCIM);

        // 获取ContentResolver对象
        ContentResolver contentResolver = context.getContentResolver();

        try {
            // If insert returns null, openOutputStream fails, and the catch block returns false
            // with nothing to delete.
            uri = contentResolver.insert(storageState.equals(Environment.MEDIA_MOUNTED) ?
                            MediaStore.Images.Media.EXTERNAL_CONTENT_URI : MediaStore.Images.Media.INTERNAL_CONTENT_URI,
                    values);

            // 获取文件的输出流
            output = contentResolver.openOutputStream(uri);

            // 将位图压缩为PNG格式，并写入输出流
            bitmap.compress(Bitmap.CompressFormat.PNG, 80, output);
            // The stream is flushed and closed before true is returned. Close runs again in
            // finally, which is harmless.
            output.flush();
            output.close();

            return true;
        } catch (Exception e) {
            // A row that was inserted but never fully written is deleted, so a failed save leaves
            // no empty gallery entry.
            if (uri != null) {
                // 删除插入的文件条目
                contentResolver.delete(uri, null, null);
            }
            // Failures return false without logging, unlike the DCIM variant.
            return false;
        } finally {
            // The bitmap is recycled on success and on failure alike.
            bitmap.recycle();
            // 关闭流
            if (output != null) {
                try {
                    output.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Selected means white text on the bg2 background, and unselected means alpha text on bg3. The
     * three tab methods differ only in which tab gets the selected pair.
     */
    public static void styleFirstTabSelected(Context context, TextView tab1, TextView tab2, TextView tab3) {
        // 设置第一个标签页为选中状态
        tab1.setTextColor(context.getColor(R.color.colorWhite));
        tab2.setTextColor(context.getColor(R.color.colorFontAlpha5));
        tab3.setTextColor(context.getColor(R.color.colorFontAlpha5));

        // 设置第一个标签页为选中背景，其他为普通背景
        tab1.setBackground(context.getDrawable(R.drawable.nfc_button_bg2));
        tab2.setBackground(context.getDrawable(R.drawable.nfc_button_bg3));
        tab3.setBackground(context.getDrawable(R.drawable.nfc_button_bg3));
    }

    /**
     * The same selected and unselected pairs are applied here, with tab 2 as the selected one.
     */
    public static void styleSecondTabSelected(Context context, TextView tab1, TextView tab2, TextView tab3) {
        tab2.setTextColor(context.getColor(R.color.colorWhite));
        tab2.setBackground(context.getDrawable(R.drawable.nfc_button_bg2));

        tab1.setTextColor(context.getResources().getColor(R.color.colorFontAlpha5));
        tab1.setBackground(context.getDrawable(R.drawable.nfc_button_bg3));

        tab3.setTextColor(context.getColor(R.color.colorFontAlpha5));
        tab3.setBackground(context.getDrawable(R.drawable.nfc_button_bg3));
    }

    /**
     * Tab 3 gets the selected pair, and tabs 1 and 2 go back to normal.
     */
    public static void styleThirdTabSelected(Context context, TextView tab1, TextView tab2, TextView tab3) {

        // 设置第三个标签页为选中状态
        tab1.setTextColor(context.getColor(R.color.colorFontAlpha5));
        tab2.setTextColor(context.getColor(R.color.colorFontAlpha5));
        tab3.setTextColor(context.getColor(R.color.colorWhite));

        // 设置第三个标签页为选中背景，其他为普通背景
        tab1.setBackground(context.getDrawable(R.drawable.nfc_button_bg3));
        tab2.setBackground(context.getDrawable(R.drawable.nfc_button_bg3));
        tab3.setBackground(context.getDrawable(R.drawable.nfc_button_bg2));
    }

    // 格式化亮度值
    public static String formatBrightnessValue(ProfileSettings settings, int progress) {

        // A progress equal to NEAR_MAX_CHANNEL is shown as exactly 100% before any lookup is
        // tried.
        if (progress == Defaults.NEAR_MAX_CHANNEL.intValue()) {
            return  progress + "(100%)";
        }

        // When getMidLevel() is 0, the percentage comes from ColorTempTable.levelAt at index
        // progress - 1, one below the slider value. Otherwise it is linear.
        if (settings.getMidLevel() == 0) {
            return progress + "(" + String.format("%.03f", ColorTempTable.levelAt(progress - 1)) + "%)";
        } else {
            // Linear case: progress divided by NEAR_MAX_CHANNEL times 100, to three decimals, so
            // half of that constant shows 50.000%.
            return progress + "(" + String.format("%.03f", progress / Defaults.NEAR_MAX_CHANNEL.doubleValue() * 100.) + "%)";
        }
    }

    // 格式化故障亮度值
    public static String formatSystemFailureBrightness(Context context, ProfileSettings settings, int progress) {
        // Three special values get text labels instead of a percentage. They are checked in order:
        // DEFAULT_MAX_CHANNEL, then DEFAULT_RANGE, then DEFAULT_HUE. Each label is the number
        // followed by its string resource in brackets.
        if (progress == Defaults.DEFAULT_MAX_CHANNEL.intValue()) {
            String progressStr = context.getString(R.string.error_brightness_mask);
            progressStr = progress + "(" + progressStr + ")";
            return progressStr;
        } else if (progress == Defaults.DEFAULT_RANGE.intValue()) {
            String progressStr = context.getString(R.string.error_brightness_min);
            progressStr = progress + "(" + progressStr + ")";
            return progressStr;
        } else if (progress == Defaults.DEFAULT_HUE.intValue()) {
            String progressStr = context.getString(R.string.error_brightness_max);
            progressStr = progress + "(" + progressStr  + ")";
            return progressStr;
        }

        // Other values use the same table or linear choice as formatBrightnessValue, based on
        // getMidLevel().
        if (settings.getMidLevel() == 0) {
            return progress + "(" + String.format("%.03f", ColorTempTable.levelAt(progress - 1)) + "%)";

        } else {
            return progress + "(" + String.format("%.03f", progress / Defaults.NEAR_MAX_CHANNEL.doubleValue() * 100.) + "%)";
        }
    }

    // 格式化渐变值
    public static String formatGradientValue(Integer type, Integer progress) {
        // type is unboxed here, so a null type throws. Type 0 shows a rate, and every other type
        // shows only the number.
        if (type == 0) {
            String speedStr = "";
            // Progress 0 skips the table and shows 0(0.0/s). Other values look up their text in
            // ColorTempTable.labelAt.
            if (progress == 0) {
                speedStr = "0.0";
            } else {
                speedStr = ColorTempTable.labelAt(progress);
            }
            // For example, progress 0 with type 0 gives 0(0.0/s), while progress 7 with type 1
            // gives just 7.
            return progress + "(" + speedStr + "/s)";
        } else {
            return progress + "";
        }
    }

    // 开灵亮度显示(特殊值分别显示为记忆、最小值、最大值)
    public static String formatInitBrightness(Context context, ProfileSettings settings, int progress) {
        // The same three special values as the failure label map to the memory, minimum and
        // maximum strings, checked in the same order.
        if (progress == Defaults.DEFAULT_MAX_CHANNEL.intValue()) {
            String progressStr = context.getString(R.string.init_brightness_memory);
            progressStr = progress + "(" + progressStr + ")";
            return progressStr;
        } else if (progress == Defaults.DEFAULT_RANGE.intValue()) {
            String progressStr = context.getString(R.string.init_brightness_min);
            progressStr = progress + "(" + progressStr + ")";
            return progressStr;
        } else if (progress == Defaults.DEFAULT_HUE.intValue()) {
            String progressStr = context.getString(R.string.init_brightness_max);
            progressStr = progress + "(" + progressStr + ")";
            return progressStr;
        }

        // Non-special values again use the table when getMidLevel() is 0 and the linear percentage
        // otherwise.
        if (settings.getMidLevel() == 0) {
            return progress + "(" + String.format("%.03f", ColorTempTable.levelAt(progress - 1)) + "%)";
        } else {
            return progress + "(" + String.format("%.03f", progress / Defaults.NEAR_MAX_CHANNEL.doubleValue() * 100.) + "%)";
        }
    }

    //0_10V电压显示
    public static String formatVoltage10V(Integer voltage) {
        // voltage is in tenths of a volt and is divided as a double, so 100 gives 10.0V and the
        // full label reads 100(10.0V).
        String vStr = voltage / 10.0 + "V";
        vStr = voltage + "(" + vStr + ")";
        return vStr;
    }

}
