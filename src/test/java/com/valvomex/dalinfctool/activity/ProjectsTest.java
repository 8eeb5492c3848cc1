/*
 * Robolectric tests of the project list and the screens it opens, with project rows kept in the
 * greenDAO ProjectEntity table reached through DaoManager. Rows are either inserted directly by
 * storeProject() or created through the add and save screens. The list is then built by
 * openManager(), and row actions are clicked on views taken from the list adapter. startFrom()
 * checks which activity was started next and launches it with the same intent. The QR tests read
 * the shown bitmap with ZXing. Import hands the capture activity a picture file through the
 * "scan.image" system property, and the property is cleared after each test. Row counts assume
 * each test starts with an empty table.
 */
package com.valvomex.dalinfctool.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;

import com.google.gson.Gson;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.valvomex.dalinfctool.R;
import com.valvomex.dalinfctool.manager.DaoManager;
import com.valvomex.dalinfctool.manager.greendao.ProjectEntity;
import com.valvomex.dalinfctool.manager.greendao.ProjectEntityDao;
import com.yzq.zxinglibrary.android.CaptureActivity;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import app.device.ParameterKey;
import app.nfc.util.DaliConfigCodec;
import app.nfc.util.NfcUtils;
import app.settings.ProfileSettings;
import app.settings.Settings;
import app.settings.ValueTriplet;

/** The project list and its add, rename, delete, details, QR share/import and save jobs. */
@RunWith(RobolectricTestRunner.class)
public class ProjectsTest {

    /**
     * Without clearing the property, a later test's scanner would read the picture file an earlier
     * test set.
     */
    @After
    public void clearScanImage() {
        System.clearProperty("scan.image");
    }

    private static ProjectEntityDao dao() {
        return DaoManager.getInstance().getDaoSession().getProjectEntityDao();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    private static String text(int id) {
        return RuntimeEnvironment.getApplication().getString(id);
    }

    /** A project row as the add screen stores it (DT8 CCT, 700 mA), with some values edited. */
    private static ProjectEntity storeProject(String name) {
        // Type 18 with 700 mA matches what the add screen stores for its third category and third
        // current button. The loop adds eight slots, and only slot 1 gets a value (10, 80, 1).
        ProfileSettings settings = new ProfileSettings();
        settings.setScaleLevel(700);
        settings.setDepth(18);
        settings.setBlueLevel(3);
        settings.setVibrance(0b101);
        settings.setTint(5000);
        settings.setShadowTone(3000);
        for (int i = 0; i < 8; i++) {
            settings.getParamGroup().getEntries().add(i == 1 ? new ValueTriplet(10, 80, 1) : new ValueTriplet());
        }
        // The visible-parameter flags are set before serializing, so the stored JSON includes them
        // as a real project row would.
        NfcUtils.updateVisibleParameters(settings);
        ProjectEntity row = new ProjectEntity();
        row.setProjectName(name);
        row.setProjectType("DALI DT8 CCT");
        row.setProductId(18);
        row.setMaxCurrent(700);
        row.setParameter(NfcUtils.serializeConfig(settings));
        dao().insert(row);
        return row;
    }

    private static NFCManagerActivity openManager() {
        NFCManagerActivity manager = Robolectric.buildActivity(NFCManagerActivity.class).setup().get();
        idle();
        return manager;
    }

    /** Clicks one of the row's actions (tvRename, tvDetails, tvQRCode, tvDelete). */
    private static void clickRowAction(Activity manager, int row, int actionId) {
        // The row view comes straight from the adapter and is never attached to the list, so an
        // action clicked on it works only through listeners set in getView.
        ListView list = manager.findViewById(R.id.lvProjectList);
        list.getAdapter().getView(row, null, list).findViewById(actionId).performClick();
        idle();
    }

    private static <T extends Activity> T startFrom(Activity from, Class<T> cls) {
        // The next started intent is consumed, and the started class is checked before it is
        // launched.
        Intent next = shadowOf(from).getNextStartedActivity();
        assertEquals(cls.getName(), next.getComponent().getClassName());
        T started = Robolectric.buildActivity(cls, next).setup().get();
        idle();
        return started;
    }

    private static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        idle();
    }

    @Test
    public void listShowsEmptyViewAndMenuOffersNewProjectOrImport() {
        NFCManagerActivity manager = openManager();
        // With no rows in the table, the list shows its empty page.
        assertEquals(View.VISIBLE, manager.findViewById(R.id.rlNoDataPage).getVisibility());

        click(manager, R.id.tvRight);
        Dialog menu = ShadowDialog.getLatestDialog();
        assertNotNull(menu.findViewById(R.id.tvImportProject));
        menu.findViewById(R.id.tvCreateDefaultConfiguration).performClick();
        idle();
        // The default-configuration entry in the menu opens the add screen with request code 1001.
        ShadowActivity.IntentForResult add = shadowOf(manager).getNextStartedActivityForResult();
        assertEquals(NFCAddProjectActivity.class.getName(), add.intent.getComponent().getClassName());
        assertEquals(1001, add.requestCode);
    }

    @Test
    public void addAsksForEachMissingFieldThenStoresTheRowAndTheListShowsIt() {
        ActivityController<NFCAddProjectActivity> controller = Robolectric.buildActivity(NFCAddProjectActivity.class).setup();
        NFCAddProjectActivity add = controller.get();
        // Each press of save reports the first missing field, in order: name, then category, then
        // maximum current. Nothing is stored until all three are set.
        click(add, R.id.btSaveAddProject);
        assertEquals(text(R.string.save_name_empty), toast());
        ((EditText) add.findViewById(R.id.etConfigurationName)).setText("Hall");
        click(add, R.id.btSaveAddProject);
        assertEquals(text(R.string.tips_configuration_category), toast());
        // The third category button stores type "DALI DT8 CCT" with product id 18. The third
        // current button stores 700.
        click(add, R.id.rtnMan3);
        click(add, R.id.btSaveAddProject);
        assertEquals(text(R.string.tips_maximum_rated_current), toast());
        click(add, R.id.rtnRatedCurrent3);
        click(add, R.id.btSaveAddProject);

        assertEquals(Activity.RESULT_OK, shadowOf(add).getResultCode());
        List<ProjectEntity> rows = dao().loadAll();
        assertEquals(1, rows.size());
        ProjectEntity row = rows.get(0);
        assertEquals("Hall", row.getProjectName());
        assertEquals("DALI DT8 CCT", row.getProjectType());
        assertEquals(18, (int) row.getProductId());
        assertEquals(700, (int) row.getMaxCurrent());

        NFCManagerActivity manager = openManager();
        assertEquals(View.GONE, manager.findViewById(R.id.rlNoDataPage).getVisibility());
        // Opened again, the list hides the empty page and holds exactly the one new row.
        assertEquals(1, ((ListView) manager.findViewById(R.id.lvProjectList)).getAdapter().getCount());
    }

    @Test
    public void renameRefusesAnEmptyNameAndDeleteNeedsAConfirm() {
        ProjectEntity row = storeProject("Old");
        NFCManagerActivity manager = openManager();
        clickRowAction(manager, 0, R.id.tvRename);
        NFCRenameProjectActivity rename = startFrom(manager, NFCRenameProjectActivity.class);
        EditText name = rename.findViewById(R.id.tvInputValue);
        // The rename field starts with the current name.
        assertEquals("Old", name.getText().toString());
        // A name of only spaces counts as empty and is refused with the same message as a blank
        // one.
        name.setText("  ");
        click(rename, R.id.btSaveConfig);
        assertEquals(text(R.string.save_name_empty), toast());
        name.setText("New");
        click(rename, R.id.btSaveConfig);
        assertEquals(Activity.RESULT_OK, shadowOf(rename).getResultCode());
        assertEquals("New", dao().load(row.getId()).getProjectName());

        clickRowAction(manager, 0, R.id.tvDelete);
        // The delete action only opens a confirm dialog; the row stays until the agree button is
        // pressed, and then the empty page returns.
        assertEquals(1, dao().count());
        ShadowDialog.getLatestDialog().findViewById(R.id.tvAgree).performClick();
        idle();
        assertEquals(0, dao().count());
        assertEquals(View.VISIBLE, manager.findViewById(R.id.rlNoDataPage).getVisibility());
    }

    @Test
    public void detailsOpenTheParameterScreenWithTheProjectsSettings() {
        storeProject("Hall");
        NFCManagerActivity manager = openManager();
        clickRowAction(manager, 0, R.id.tvDetails);
        NFCParameterSetActivity parameters = startFrom(manager, NFCParameterSetActivity.class);
        // The details action opens the parameter screen, whose header shows the stored type and
        // the maximum current with a mA suffix.
        assertEquals("DALI DT8 CCT", ((android.widget.TextView) parameters.findViewById(R.id.tvProductType)).getText().toString());
        assertEquals("700mA", ((android.widget.TextView) parameters.findViewById(R.id.tvMaxElectricity)).getText().toString());
    }

    /** Reads the QR code that the share screen shows. */
    private static String scan(Bitmap bitmap) throws Exception {
        // Reads all pixels as packed ARGB ints, builds a luminance source from them, and lets the
        // hybrid binarizer and QR reader decode the code. The decoder throws if no code is found.
        int[] pixels = new int[bitmap.getWidth() * bitmap.getHeight()];
        bitmap.getPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
        RGBLuminanceSource source = new RGBLuminanceSource(bitmap.getWidth(), bitmap.getHeight(), pixels);
        return new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(source))).getText();
    }

    private static Bitmap qrOf(Activity share) {
        // The share screen's image view holds a BitmapDrawable, so the cast yields the exact
        // bitmap that was shown.
        return ((BitmapDrawable) ((ImageView) share.findViewById(R.id.ivQRCode)).getDrawable()).getBitmap();
    }

    @Test
    public void shareShowsTheProjectAsQrCodeAndSavesThePictureOnceAllowed() throws Exception {
        storeProject("Hall");
        NFCManagerActivity manager = openManager();
        clickRowAction(manager, 0, R.id.tvQRCode);
        NFCSaveQRCodeActivity share = startFrom(manager, NFCSaveQRCodeActivity.class);
        String content = scan(qrOf(share));
        assertTrue(content.startsWith("dalinfc://"));
        ProfileSettings shared = DaliConfigCodec.decodeString(content);
        assertEquals(18, (int) shared.getDepth());
        assertEquals(700, (int) shared.getScaleLevel());

        // Storage permissions are granted first, so saving the picture reaches the success
        // message.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        click(share, R.id.btSaveQRCode);
        assertEquals(text(R.string.save_qr_image_success), toast());
    }

    /** Scans a picture with the scanner stand-in and hands its answer back to the manager. */
    private static void importScan(NFCManagerActivity manager, Bitmap picture) throws Exception {
        // The bitmap is written as a PNG file whose path the capture activity reads from the
        // system property when it is set up.
        File file = File.createTempFile("scan", ".png");
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        picture.compress(Bitmap.CompressFormat.PNG, 100, png);
        Files.write(file.toPath(), png.toByteArray());
        System.setProperty("scan.image", file.getPath());
        // Earlier started intents are cleared so that the request read below is the one the import
        // started.
        shadowOf(manager).clearNextStartedActivities();
        click(manager, R.id.tvRight);
        ShadowDialog.getLatestDialog().findViewById(R.id.tvImportProject).performClick();
        idle();
        ShadowActivity.IntentForResult request = shadowOf(manager).getNextStartedActivityForResult();
        assertEquals(1003, request.requestCode);
        ActivityController<CaptureActivity> scanner = Robolectric.buildActivity(CaptureActivity.class, request.intent).setup();
        ShadowActivity shadowScanner = shadowOf(scanner.get());
        // The scanner's own result code and intent are forwarded unchanged, so the manager handles
        // a failed read the same way as a real one.
        shadowOf(manager).receiveResult(request.intent, shadowScanner.getResultCode(), shadowScanner.getResultIntent());
        idle();
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void importReadsASharedQrCodeToTheSameSettingsAndRefusesOtherCodes() throws Exception {
        ProjectEntity row = storeProject("Hall");
        NFCManagerActivity manager = openManager();
        clickRowAction(manager, 0, R.id.tvQRCode);
        Bitmap qr = qrOf(startFrom(manager, NFCSaveQRCodeActivity.class));
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE);

        importScan(manager, qr);
        ShadowActivity.IntentForResult opened = shadowOf(manager).getNextStartedActivityForResult();
        assertEquals(NFCParameterSetActivity.class.getName(), opened.intent.getComponent().getClassName());
        ProfileSettings imported = (ProfileSettings) opened.intent.getSerializableExtra("ProductInfoDTO");
        // The stored row is turned into device settings the same way (Gson into Settings,
        // converted, with the flag map as toggles). Both sides are then serialized, so the import
        // must match the row field for field.
        Settings parameters = new Gson().fromJson(row.getParameter(), Settings.class);
        ProfileSettings stored = NfcUtils.convertToDeviceConfig(parameters);
        stored.setToggleMap(parameters.getFlagMap());
        assertEquals(NfcUtils.serializeConfig(stored), NfcUtils.serializeConfig(imported));
        // The imported toggles must keep the colour temperature range turned on.
        assertTrue(imported.getToggleMap().get(ParameterKey.COLOR_TEMP_RANGE.getKey()));

        // Saved under a name, the import is a second row, and the list shows it on the way back.
        NFCParameterSetActivity screen = Robolectric.buildActivity(NFCParameterSetActivity.class, opened.intent).setup().get();
        click(screen, R.id.btParameterSave);
        ShadowActivity.IntentForResult naming = shadowOf(screen).getNextStartedActivityForResult();
        NFCRenameProjectActivity rename = Robolectric.buildActivity(NFCRenameProjectActivity.class, naming.intent).setup().get();
        ((EditText) rename.findViewById(R.id.tvInputValue)).setText("Imported");
        click(rename, R.id.btSaveConfig);
        shadowOf(screen).receiveResult(naming.intent, shadowOf(rename).getResultCode(), shadowOf(rename).getResultIntent());
        click(screen, R.id.ivBack);
        shadowOf(manager).receiveResult(opened.intent, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
        idle();
        assertEquals(2, ((ListView) manager.findViewById(R.id.lvProjectList)).getAdapter().getCount());

        // A valid QR code whose text is not a shared project opens no screen and shows the parse
        // failure message.
        importScan(manager, NfcUtils.createQrCodeBitmap("hello", 400, 400, "UTF-8", "H", "1", 0xFF000000, 0xFFFFFFFF));
        assertNull(shadowOf(manager).getNextStartedActivityForResult());
        assertEquals(text(R.string.parse_qr_code_failed), toast());
    }

    /** Answers the platform's permission request that the import started, with one result for each. */
    private static void answerPermissionRequest(NFCManagerActivity manager, int result) {
        click(manager, R.id.tvRight);
        ShadowDialog.getLatestDialog().findViewById(R.id.tvImportProject).performClick();
        idle();
        ShadowActivity.IntentForResult request = shadowOf(manager).getNextStartedActivityForResult();
        // The platform's permission request arrives as a started activity that lists the names it
        // asked for. The reply repeats those names with one result each, all set to the given
        // value.
        String[] asked = request.intent.getStringArrayExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES);
        int[] results = new int[asked.length];
        Arrays.fill(results, result);
        shadowOf(manager).receiveResult(request.intent, Activity.RESULT_OK, new Intent()
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES, asked)
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_RESULTS, results));
        idle();
    }

    @Test
    public void importAsksForTheCameraAndARefusalOpensTheAppSettings() {
        NFCManagerActivity manager = openManager();
        answerPermissionRequest(manager, PackageManager.PERMISSION_DENIED);
        assertEquals(text(R.string.tips_scan_permission), toast());
        // A refusal shows the permission tip and opens this app's details page in system settings.
        assertEquals("android.settings.APPLICATION_DETAILS_SETTINGS", shadowOf(manager).getNextStartedActivity().getAction());

        shadowOf(manager).clearNextStartedActivities();
        answerPermissionRequest(manager, PackageManager.PERMISSION_GRANTED);
        // Once granted, the import starts the capture activity with request code 1003.
        ShadowActivity.IntentForResult scan = shadowOf(manager).getNextStartedActivityForResult();
        assertEquals(CaptureActivity.class.getName(), scan.intent.getComponent().getClassName());
        assertEquals(1003, scan.requestCode);
    }

    @Test
    public void saveConfigStoresANewProjectOrUpdatesTheExistingOne() {
        ProfileSettings settings = new ProfileSettings();
        settings.setDepth(16);
        settings.setScaleLevel(350);
        settings.setProfileName("From tag");
        NfcUtils.updateVisibleParameters(settings);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), NFCSaveConfigActivity.class)
                .putExtra("ProductInfoDTO", settings);
        NFCSaveConfigActivity save = Robolectric.buildActivity(NFCSaveConfigActivity.class, intent).setup().get();
        EditText name = save.findViewById(R.id.tvInputValue);
        // The name field starts with the settings' profile name, and the typed name replaces it.
        assertEquals("From tag", name.getText().toString());
        name.setText("Typed");
        click(save, R.id.btSaveConfig);
        ProjectEntity row = dao().loadAll().get(0);
        assertEquals("Typed", row.getProjectName());
        // Type 16 is stored as "DALI DT6 Dim".
        assertEquals("DALI DT6 Dim", row.getProjectType());
        Intent next = shadowOf(save).getNextStartedActivity();
        assertEquals(NFCManagerActivity.class.getName(), next.getComponent().getClassName());
        // After saving, the list screen starts with clear-task and new-task flags, so it replaces
        // the whole task.
        assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK, next.getFlags());

        // With the new row's id in start time, the same screen updates that row instead of adding
        // one. The count stays 1, and the light level of 12 is stored as brightnessLevel.
        settings.setStartTime(row.getId());
        settings.setLightLevel(12);
        intent.putExtra("ProductInfoDTO", settings);
        save = Robolectric.buildActivity(NFCSaveConfigActivity.class, intent).setup().get();
        ((EditText) save.findViewById(R.id.tvInputValue)).setText("Renamed");
        click(save, R.id.btSaveConfig);
        assertEquals(1, dao().count());
        row = dao().load(row.getId());
        assertEquals("Renamed", row.getProjectName());
        assertTrue(row.getParameter().contains("\"brightnessLevel\":12"));
    }
}
