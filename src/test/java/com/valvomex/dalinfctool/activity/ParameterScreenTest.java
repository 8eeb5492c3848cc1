/*
 * Robolectric tests that open the parameter screen with settings built the way a new project gets
 * them, move its controls, and read the edited settings back. project() builds the settings for
 * one device type, open() starts the activity with them in the "ProductInfoDTO" extra, and
 * current() presses Save and takes the settings from the intent that Save starts. Sub-screens
 * (selection, scene, CLO, time/brightness) are built from the intent the parent started. Their
 * result intents are passed back through receiveResult, and the main looper is then idled so the
 * parent handles them before any assert. current() only works for settings that carry no stored
 * row, because only then does Save start another screen.
 */
package com.valvomex.dalinfctool.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.Parcel;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.Switch;
import android.widget.TextView;

import com.valvomex.dalinfctool.R;
import com.valvomex.dalinfctool.manager.DaoManager;
import com.valvomex.dalinfctool.manager.greendao.ProjectEntity;
import com.valvomex.dalinfctool.manager.greendao.ProjectEntityDao;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import app.device.ParameterKey;
import app.nfc.util.NfcUtils;
import app.settings.LevelParams;
import app.settings.ParamGroup;
import app.settings.ProfileSettings;
import app.settings.ValueTriplet;

/** The parameter screen and its selection, scene, CLO and time/brightness screens. */
@RunWith(RobolectricTestRunner.class)
public class ParameterScreenTest {

    /**
     * Runs every task queued on the main looper, so posted UI updates and dialog item clicks have
     * taken effect before the next step reads the screen.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Resolves the resource against the running application, so asserts compare with whatever the
     * resource holds rather than a copied literal.
     */
    private static String text(int id) {
        return RuntimeEnvironment.getApplication().getString(id);
    }

    /** Settings as a new project of this type gets them, with their default sections. */
    private static ProfileSettings project(int deviceType) {
        // The depth carries the device type. The tests use 16, 17, 18 and 32, and each gives a
        // different set of sections (for example 11 for 17, 12 for 18, 6 for 32).
        ProfileSettings settings = new ProfileSettings();
        settings.setDepth(deviceType);
        // 500 is the starting scale level; one press on the stepper in the first test turns it
        // into 501.
        settings.setScaleLevel(500);
        settings.setGainBoost(700);
        settings.setProfileName("Hall");
        NfcUtils.updateVisibleParameters(settings);
        NfcUtils.serializeConfig(settings);
        return settings;
    }

    /**
     * The settings travel as a Serializable extra. setup() takes the activity through create,
     * start and resume, and idle() then lets any work it posted finish.
     */
    private static NFCParameterSetActivity open(ProfileSettings settings) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), NFCParameterSetActivity.class)
                .putExtra("ProductInfoDTO", settings);
        NFCParameterSetActivity screen = Robolectric.buildActivity(NFCParameterSetActivity.class, intent).setup().get();
        idle();
        return screen;
    }

    /**
     * Each section is one child of llParameterView, so this count is how the tests see sections
     * appear or vanish.
     */
    private static int sections(Activity screen) {
        return ((LinearLayout) screen.findViewById(R.id.llParameterView)).getChildCount();
    }

    /**
     * The latest dialog is the picker that the preceding click opened. The row view is built from
     * the adapter and passed with the position as both position and id, which fires the list's
     * item listener as a real tap would.
     */
    private static void pick(int position) {
        ListView list = ShadowDialog.getLatestDialog().findViewById(R.id.lvPickerItems);
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
        idle();
    }

    private static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        idle();
    }

    /**
     * The seek bar is moved from code and the looper drained, so the screen's listener has stored
     * the value before anything is asserted.
     */
    private static void progress(Activity activity, int id, int value) {
        ((SeekBar) activity.findViewById(id)).setProgress(value);
        idle();
    }

    private static String shown(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** The intent as it reaches another screen on a phone: through a Parcel. */
    private static Intent parcelled(Intent intent) {
        // Writing and then reading back through a Parcel makes the extras unmarshal into new
        // objects, as they would between processes. The data position must be rewound to 0 first,
        // or the read would start at the end of what was written.
        Parcel parcel = Parcel.obtain();
        intent.writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        Intent copy = Intent.CREATOR.createFromParcel(parcel);
        parcel.recycle();
        return copy;
    }

    private static ProfileSettings current(NFCParameterSetActivity screen) {
        // Save hands the edited settings to the naming screen when there is no row yet.
        click(screen, R.id.btParameterSave);
        // This consumes the next started intent, so a later expectation of a started screen must
        // not rely on it still being queued.
        return (ProfileSettings) shadowOf(screen).getNextStartedActivity().getSerializableExtra("ProductInfoDTO");
    }

    @Test
    public void dt6ScreenShowsHeaderAndSectionsAndItsControlsEditTheSettings() {
        // Type 17 appears in the header as its eight-digit hex form, 0x00000011, and gives eleven
        // sections.
        NFCParameterSetActivity screen = open(project(17));
        assertEquals("DALI D4i DT6 Dim", shown(screen, R.id.tvProductType));
        assertEquals("0x00000011", shown(screen, R.id.tvProductID));
        assertEquals(11, sections(screen));

        ViewGroup stepper = screen.findViewById(R.id.stepper);
        // The third child of the stepper raises the value; the 500 from project() is saved as 501.
        stepper.getChildAt(2).performClick();
        EditText address = screen.findViewById(R.id.etDaliAddress);
        address.setCursorVisible(true);
        address.setText("70");
        // A typed 70 is replaced by 255 once the Done action commits the field. One step down on
        // the address stepper is what leaves the saved light level at 63.
        address.onEditorAction(EditorInfo.IME_ACTION_DONE);
        assertEquals("255", address.getText().toString());
        ((ViewGroup) screen.findViewById(R.id.stepperDaliAddress)).getChildAt(0).performClick();
        // Choosing linear is what the saved mid level of 1 records. The scene test relies on the
        // same setting and then switches it to logarithmic.
        click(screen, R.id.llLinear);
        // Each seek bar stores its raw progress in its own field: 20, 200, 100 and 9 come back
        // unchanged as dark, grain, red and blue levels.
        progress(screen, R.id.sbBrightness, 20);
        progress(screen, R.id.sbPowerOnBrightness, 200);
        progress(screen, R.id.sbSystemFailureBrightness, 100);
        progress(screen, R.id.sbGradientRate, 9);
        click(screen, R.id.tvInputValue1);
        // The picked position is stored as is: position 4 becomes yellow level 4, and position 1
        // for the second picker becomes warmth 1.
        pick(4);
        click(screen, R.id.tvInputValue2);
        pick(1);
        // Tapping group 3 sets bit 2 of the group mask, which the save reads back as 0b100.
        click(screen, R.id.group3);
        ((Switch) screen.findViewById(R.id.stDaliPSStatus)).setChecked(true);

        // The result label is read before Save, while the screen still holds all the edits above.
        assertEquals("500ms", shown(screen, R.id.tvResult));
        ProfileSettings settings = current(screen);
        assertEquals(501, (int) settings.getScaleLevel());
        assertEquals(63, (int) settings.getLightLevel());
        assertEquals(1, (int) settings.getMidLevel());
        assertEquals(20, (int) settings.getDarkLevel());
        assertEquals(200, (int) settings.getGrain());
        assertEquals(100, (int) settings.getRedLevel());
        assertEquals(9, (int) settings.getBlueLevel());
        assertEquals(4, (int) settings.getYellowLevel());
        assertEquals(1, (int) settings.getWarmth());
        assertEquals(0b100, (int) settings.getVibrance());
        assertEquals(1, (int) settings.getLensMode());
    }

    @Test
    public void dt8ScreenAddsTheColourTemperatureControls() {
        // Type 18 adds a twelfth section. The preset 3000 must show as "3000K" in the
        // system-failure colour temperature label.
        ProfileSettings project = project(18);
        project.setGreenLevel(3000);
        NFCParameterSetActivity screen = open(project);
        assertEquals(12, sections(screen));
        assertEquals("3000K", shown(screen, R.id.tvSystemFailureColorTemperature));

        // Colour temperature progress maps to 1000 K plus 100 K per step. Progress 30 saves 4000
        // as the edge level, and progress 10 saves 2000 as the green level, replacing the preset
        // 3000.
        progress(screen, R.id.sbPowerOnColorTemperature, 30);
        progress(screen, R.id.sbSystemFailureColorTemperature, 10);
        progress(screen, R.id.sbColorTemperatureStepping, 5);
        // The range bar must have been laid out with a real height, not left collapsed.
        assertTrue(screen.findViewById(R.id.sbColorTemperatureRange).getHeight() > 0);
        click(screen, R.id.tvColorTempDefault);
        ProfileSettings settings = current(screen);
        assertEquals(4000, (int) settings.getEdgeLevel());
        assertEquals(2000, (int) settings.getGreenLevel());
        assertEquals(5, (int) settings.getHighlightTone());
        // After the default button, the range label reads the full 2700K~6500K span.
        assertEquals("2700K~6500K", shown(screen, R.id.tvColorTemperatureRange));
    }

    @Test
    public void zeroToTenVoltScreenEditsModeFadeAndTurnOffVoltage() {
        // Type 32 gives six sections.
        NFCParameterSetActivity screen = open(project(32));
        assertEquals(6, sections(screen));
        // A tap commits only the fields of the sections shown: this screen has no DALI address.
        screen.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
        LinearLayout container = screen.findViewById(R.id.llParameterView);
        // The second section opens a picker; position 1 is saved as hue shift 1.
        container.getChildAt(1).performClick();
        idle();
        pick(1);
        // The fade and turn-off voltage sections reuse one layout with the same ids, so their
        // controls are found through each section view, not through the activity.
        View fade = container.getChildAt(3);
        View voltage = container.getChildAt(4);
        ((SeekBar) fade.findViewById(R.id.sbColorTemperatureStepping)).setProgress(6);
        ((SeekBar) voltage.findViewById(R.id.sbColorTemperatureStepping)).setProgress(45);
        // The voltage label shows tenths of a volt: progress 45 reads "45(4.5V)".
        assertEquals("45(4.5V)", ((TextView) voltage.findViewById(R.id.tvColorTemperatureStepping)).getText().toString());

        ProfileSettings settings = current(screen);
        assertEquals(1, (int) settings.getHueShift());
        assertEquals(6, (int) settings.getCyanLevel());
        assertEquals(45, (int) settings.getMagentaLevel());
    }

    @Test
    public void resetRestoresDefaultsAfterAConfirmAndSaveUpdatesTheRowOrAsksForAName() {
        ProjectEntityDao dao = DaoManager.getInstance().getDaoSession().getProjectEntityDao();
        // Type 16 settings are stored as a row first, and the row id is put into start time. That
        // is what makes Save update this row instead of asking for a name.
        ProfileSettings project = project(16);
        ProjectEntity row = new ProjectEntity();
        row.setParameter(NfcUtils.serializeConfig(project));
        dao.insert(row);
        project.setStartTime(row.getId());
        NFCParameterSetActivity screen = open(project);
        // Power-on brightness is moved away from its default so the reset has something to undo.
        progress(screen, R.id.sbPowerOnBrightness, 100);
        click(screen, R.id.tvRight);
        // Reset takes effect only after the confirm dialog's agree button; the slider then returns
        // to 254.
        ShadowDialog.getLatestDialog().findViewById(R.id.tvAgree).performClick();
        idle();
        assertEquals(254, ((SeekBar) screen.findViewById(R.id.sbPowerOnBrightness)).getProgress());

        // Back from the write loop hands a copy of the settings back (through a Parcel, as on a
        // phone); the sections edit that copy.
        click(screen, R.id.btParameterWrite);
        ShadowActivity.IntentForResult write = shadowOf(screen).getNextStartedActivityForResult();
        Activity loop = Robolectric.buildActivity(NFCParameterWriteActivity.class, write.intent).setup().get();
        click(loop, R.id.ivBack);
        // The write screen's result is parcelled before delivery, so the screen receives new
        // settings objects. The edit to 42 below must land in those objects to reach the stored
        // row.
        shadowOf(screen).receiveResult(write.intent, Activity.RESULT_OK, parcelled(shadowOf(loop).getResultIntent()));
        idle();
        progress(screen, R.id.sbSystemFailureBrightness, 42);
        click(screen, R.id.btParameterSave);
        assertEquals(text(R.string.save_success_msg), ShadowToast.getTextOfLatestToast());
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        // The stored row's parameter is JSON, and the system-failure edit must appear in it under
        // lowLightLevel.
        assertTrue(dao.load(row.getId()).getParameter().contains("\"lowLightLevel\":42"));

        // Fresh settings carry no row id, so Save opens the naming screen with page type 0 instead
        // of writing.
        NFCParameterSetActivity fromTag = open(project(16));
        click(fromTag, R.id.btParameterSave);
        ShadowActivity.IntentForResult naming = shadowOf(fromTag).getNextStartedActivityForResult();
        assertEquals(NFCRenameProjectActivity.class.getName(), naming.intent.getComponent().getClassName());
        assertEquals(0, naming.intent.getIntExtra("PageType", -1));
    }

    @Test
    public void parameterSelectionTurnsSectionsOffAndTheScreenRebuilds() {
        NFCParameterSetActivity screen = open(project(16));
        click(screen, R.id.llParameterSelection);
        ShadowActivity.IntentForResult request = shadowOf(screen).getNextStartedActivityForResult();
        // The selection screen is started for a result with request code 1012.
        assertEquals(1012, request.requestCode);
        NFCParameterManagerActivity selection = Robolectric.buildActivity(NFCParameterManagerActivity.class, request.intent).setup().get();
        // For type 16, the selection screen hides the colour temperature range row.
        assertEquals(View.GONE, selection.findViewById(R.id.rlColorTempRange).getVisibility());
        ((Switch) selection.findViewById(R.id.stGroup)).setChecked(false);
        click(selection, R.id.ivBack);
        shadowOf(screen).receiveResult(request.intent, Activity.RESULT_OK, shadowOf(selection).getResultIntent());
        idle();
        assertEquals(9, sections(screen));
        assertNull(screen.findViewById(R.id.group1));

        NFCParameterSetActivity tenVolt = open(project(32));
        click(tenVolt, R.id.llParameterSelection);
        Intent tenVoltRequest = shadowOf(tenVolt).getNextStartedActivityForResult().intent;
        selection = Robolectric.buildActivity(NFCParameterManagerActivity.class, tenVoltRequest).setup().get();
        // For type 32, the selection offers the 0-10 V turn-off voltage switch and has no group
        // switch.
        assertNotNull(selection.findViewById(R.id.stTurnOffVoltage10V));
        assertNull(selection.findViewById(R.id.stGroup));
    }

    @Test
    public void sceneEditsItsLevelAndColourTemperatureAndTheListShowsIt() {
        ProfileSettings project = project(18);
        // Mid level 1 starts the screen on the linear curve. Scene 3 (index 2 of the curve map) is
        // left without a level for the last check.
        project.setMidLevel(1);
        project.getCurveMap().get(2).setInputLevel(null);
        NFCParameterSetActivity screen = open(project);
        click(screen, R.id.llBtScene2);
        ShadowActivity.IntentForResult request = shadowOf(screen).getNextStartedActivityForResult();
        // Scene screens are started with request code 1005.
        assertEquals(1005, request.requestCode);
        NFCSceneSaveActivity scene = Robolectric.buildActivity(NFCSceneSaveActivity.class, request.intent).setup().get();
        progress(scene, R.id.sbPowerOnBrightness, 127);
        progress(scene, R.id.sbPowerOnColorTemperature, 17);
        // On the linear curve, level 127 is 50.0% of 254. Colour progress 17 becomes 1000 + 17 ×
        // 100 = 2700 K.
        assertEquals("127 (50.0%)", shown(scene, R.id.tvPowerOnBrightness));
        click(scene, R.id.btParameterSave);

        shadowOf(screen).receiveResult(request.intent, Activity.RESULT_OK, shadowOf(scene).getResultIntent());
        idle();
        assertEquals("127[50.0%]\n2700K", shown(screen, R.id.tvSceneValue2));
        click(screen, R.id.llLogarithm);
        // The same level 127 shows as 3.119% once the logarithmic curve is chosen, while the
        // colour line is unchanged.
        assertEquals("127[3.119%]\n2700K", shown(screen, R.id.tvSceneValue2));
        // Scene 2 is stored at index 1 of the curve map, with its colour temperature kept in the
        // gamma field.
        LevelParams saved = current(screen).getCurveMap().get(1);
        assertEquals(127, (int) saved.getInputLevel());
        assertEquals(2700, (int) saved.getGamma());

        // A scene with no level yet opens at level 1.
        click(screen, R.id.llBtScene3);
        scene = Robolectric.buildActivity(NFCSceneSaveActivity.class, shadowOf(screen).getNextStartedActivityForResult().intent).setup().get();
        // This scene opens after the switch to logarithmic, so level 1 is shown with that curve's
        // percentage.
        assertEquals("1 (0.1%)", shown(scene, R.id.tvPowerOnBrightness));
    }

    /**
     * Builds a time/brightness slot whose third value is always 1.
     */
    private static ValueTriplet step(int time, int brightness) {
        return new ValueTriplet(time, brightness, 1);
    }

    @Test
    public void cloSlotsAreEditedWithinTheirNeighboursAndSaveReturnsTheGroup() {
        ProfileSettings project = project(16);
        ParamGroup clo = project.getParamGroup();
        // Slots 0, 1 and 3 are filled and slot 2 is left empty, so the third slot sits between
        // neighbours at times 5 and 10.
        clo.getEntries().set(0, step(0, 100));
        clo.getEntries().set(1, step(5, 90));
        clo.getEntries().set(3, step(10, 70));
        NFCParameterSetActivity screen = open(project);
        ((View) screen.findViewById(R.id.tvCloStatus).getParent()).performClick();
        idle();
        ShadowActivity.IntentForResult cloRequest = shadowOf(screen).getNextStartedActivityForResult();
        // The CLO screen is started with request code 1006.
        assertEquals(1006, cloRequest.requestCode);
        NFCCLOSetActivity cloScreen = Robolectric.buildActivity(NFCCLOSetActivity.class, cloRequest.intent).setup().get();
        ((Switch) cloScreen.findViewById(R.id.stAutoAddAddress)).setChecked(true);

        click(cloScreen, R.id.rtnRatedCurrent3);
        ShadowActivity.IntentForResult slotRequest = shadowOf(cloScreen).getNextStartedActivityForResult();
        // A slot's allowed range runs from one past the previous slot's time to the next slot's
        // time: 5 + 1 = 6 up to 10.
        assertEquals(6, slotRequest.intent.getIntExtra("TimeBegin", -1));
        assertEquals(10, slotRequest.intent.getIntExtra("TimeEnd", -1));
        NFCTimeBrightnessSetActivity slot = Robolectric.buildActivity(NFCTimeBrightnessSetActivity.class, slotRequest.intent).setup().get();
        ((Switch) slot.findViewById(R.id.stPowerSwitch)).setChecked(true);
        click(slot, R.id.rlTime);
        // The time picker counts from the range start: position 1 gives 6 + 1 = 7. Brightness
        // position 49 gives 50.
        pick(1);
        click(slot, R.id.rlBrightness);
        pick(49);
        assertEquals("7kh", shown(slot, R.id.tvTime));
        click(slot, R.id.btSave);
        shadowOf(cloScreen).receiveResult(slotRequest.intent, Activity.RESULT_OK, shadowOf(slot).getResultIntent());
        idle();
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.str_from_time_brightness, 7, 50),
                shown(cloScreen, R.id.tvRatedCurrent3));

        click(cloScreen, R.id.tvRight);
        ParamGroup returned = (ParamGroup) shadowOf(cloScreen).getResultIntent().getSerializableExtra("CLOInfo");
        // The returned group carries id 1 after the automatic address switch was turned on, and
        // slot 2 holds the triple 7, 50, 1.
        assertEquals(1, (int) returned.getGroupId());
        ValueTriplet edited = returned.getEntries().get(2);
        assertEquals(7, edited.getFirst());
        assertEquals(50, edited.getSecond());
        assertEquals(1, edited.getThird());
        shadowOf(screen).receiveResult(cloRequest.intent, Activity.RESULT_OK, shadowOf(cloScreen).getResultIntent());
        idle();
        // Once the group comes back, the status line on the parameter screen shows the enabled
        // text.
        assertEquals(text(R.string.parse_bt_enable), shown(screen, R.id.tvCloStatus));
        assertEquals(7, current(screen).getParamGroup().getEntries().get(2).getFirst());

        // A group without an entry list opens with eight unset slots.
        project.getParamGroup().setEntries(null);
        screen = open(project);
        ((View) screen.findViewById(R.id.tvCloStatus).getParent()).performClick();
        idle();
        cloScreen = Robolectric.buildActivity(NFCCLOSetActivity.class, shadowOf(screen).getNextStartedActivityForResult().intent).setup().get();
        assertEquals(text(R.string.clo_item_invalid), shown(cloScreen, R.id.tvRatedCurrent8));
    }
}
