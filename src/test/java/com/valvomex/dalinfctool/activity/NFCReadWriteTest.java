/*
 * Runs the app's NFC read and write screens end to end on simulated ISO 15693 tags. nfcOn makes
 * NFC present and enabled and routes AsyncTasks to a paused executor. Tags reach an activity as
 * discovery intents through newIntent, and settle then alternates the executor, the main looper
 * and short sleeps until the screen reaches the expected state. The tests cover reading a
 * project's frames into the parameter screen, the toasts for unusable tags and for NFC switched
 * off, and the write loop through success, failure and the last address.
 */
package com.valvomex.dalinfctool.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.nfc.NfcAdapter;
import android.nfc.Tag;
import android.os.Bundle;
import android.os.Looper;
import android.widget.TextView;

import com.valvomex.dalinfctool.R;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.Arrays;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowNfcAdapter;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import app.device.ColorTempTable;
import app.device.ParameterKey;
import app.nfc.util.DaliConfigCodec;
import app.nfc.util.NfcUtils;
import app.nfc.util.ParamValue;
import app.settings.ProfileSettings;
import nfc.sim.FakeIso15693Tag;
import nfc.sim.FakeTags;
import nfc.sim.ShadowNfcVStub;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowNfcVStub.class)
public class NFCReadWriteTest {

    /**
     * AsyncTasks queued here run only when settle calls runAll, so background work happens at
     * points the test chooses.
     */
    private final PausedExecutorService executor = new PausedExecutorService();
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void nfcOn() {
        // The feature flag, the adapter's hardware and its enabled state are all set. The last
        // case of the second test switches enabled off again.
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_NFC, true);
        ShadowNfcAdapter.setNfcHardwareExists(true);
        shadowOf(NfcAdapter.getDefaultAdapter(app)).setEnabled(true);
        // Must be in place before any screen starts an AsyncTask.
        ShadowPausedAsyncTask.overrideExecutor(executor);
    }

    /** An ST25DV04K whose header the driver's maker wrote: a DT6 device of 700 mA. */
    private static FakeIso15693Tag st25dv() {
        // icReference has the same value as on the blank tag in the second test, so the two tags
        // differ only in memory contents.
        FakeIso15693Tag sim = new FakeIso15693Tag(new byte[]{(byte) 0xE0, 0x02, 0x24, 1, 2, 3, 4, 5}, 128, 4);
        sim.icReference = 0x24;
        // Big-endian ints are written at byte offsets 0 and 52, and the name bytes follow from
        // offset 8.
        ByteBuffer.wrap(sim.memory).putInt(0, 1380533071).putInt(52, 700);
        sim.memory[7] = 16;
        byte[] name = "LED-DRV".getBytes(StandardCharsets.UTF_8);
        System.arraycopy(name, 0, sim.memory, 8, name.length);
        return sim;
    }

    /**
     * The address argument goes into setLightLevel. The tests read it back as the tag's address
     * and see it stepping on tvWriteAddress.
     */
    private static ProfileSettings project(int address) {
        ProfileSettings settings = new ProfileSettings();
        settings.setDepth(16);
        settings.setGainBoost(700);
        NfcUtils.resetParameters(settings);
        NfcUtils.updateVisibleParameters(settings);
        settings.setLightLevel(address);
        settings.setScaleLevel(350);
        return settings;
    }

    private static Intent tap(Tag tag) {
        // Uses the same action and extra that Android delivers for a discovered tag, handed to the
        // activity through newIntent.
        return new Intent(NfcAdapter.ACTION_TECH_DISCOVERED).putExtra(NfcAdapter.EXTRA_TAG, tag);
    }

    /** Runs the AsyncTasks and the UI thread until the condition holds (tag I/O threads included). */
    private void settle(BooleanSupplier done) throws InterruptedException {
        // Runs at most 500 rounds of about 10 ms each. The sleep gives real tag I/O threads time
        // to work, and the final assert fails the test if the condition never holds.
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            executor.runAll();
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertTrue(done.getAsBoolean());
    }

    /**
     * The read screen is built from the intent that the start screen's scan button recorded, so it
     * gets whatever extras that screen adds. The controller is returned so tests can deliver
     * newIntent.
     */
    private ActivityController<NFCReadActivity> openReadDialog() {
        Activity start = Robolectric.buildActivity(NFCReadWriteStartActivity.class).setup().get();
        start.findViewById(R.id.btReadScan).performClick();
        return Robolectric.buildActivity(NFCReadActivity.class, shadowOf(start).getNextStartedActivity()).setup();
    }

    @Test
    public void readOpensTheParameterScreenWithTheTagsSettings() throws Exception {
        FakeIso15693Tag sim = st25dv();
        // Each frame's data is copied into the tag's memory at the byte offset given by its value,
        // as a written tag would hold it.
        for (ParamValue frame : DaliConfigCodec.buildFrames(project(5))) {
            System.arraycopy(frame.getData(), 0, sim.memory, frame.getValue(), frame.getData().length);
        }
        ActivityController<NFCReadActivity> read = openReadDialog();
        read.newIntent(tap(FakeTags.nfcVTag(sim)));
        // The read screen is finishing once it has opened the next screen.
        settle(() -> read.get().isFinishing());
        Intent next = shadowOf(read.get()).getNextStartedActivity();
        assertEquals(NFCParameterSetActivity.class.getName(), next.getComponent().getClassName());
        // The settings travel as a Serializable extra under ProductInfoDTO.
        ProfileSettings shown = (ProfileSettings) next.getSerializableExtra("ProductInfoDTO");
        assertEquals(16, (int) shown.getDepth());
        assertEquals(5, (int) shown.getLightLevel());
        assertEquals(350, (int) shown.getScaleLevel());
        assertEquals(true, shown.getToggleMap().get(ParameterKey.DALI_ADDRESS.getKey()));
        // Checks that the parameter screen starts from that intent without throwing.
        Robolectric.buildActivity(NFCParameterSetActivity.class, next).setup();
    }

    @Test
    public void otherTagsAndNfcOffGiveTheirMessages() throws Exception {
        ActivityController<NFCReadActivity> read = openReadDialog();
        // Has the same IC reference as st25dv but no header, so it is refused as not a
        // configuration and the screen stays open.
        FakeIso15693Tag blank = new FakeIso15693Tag(new byte[]{(byte) 0xE0, 0x02, 0x24, 9, 9, 9, 9, 9}, 128, 4);
        blank.icReference = 0x24;
        read.newIntent(tap(FakeTags.nfcVTag(blank)));
        String notAConfig = app.getString(R.string.str_identification_id_error);
        settle(() -> notAConfig.equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(read.get().isFinishing());

        // A tag with no technologies at all.
        Tag unknown = Tag.createMockTag(new byte[]{1, 2, 3, 4}, new int[0], new Bundle[0], 2L);
        read.newIntent(tap(unknown));
        String unknownTag = app.getString(R.string.unknown_tag);
        settle(() -> unknownTag.equals(ShadowToast.getTextOfLatestToast()));

        shadowOf(NfcAdapter.getDefaultAdapter(app)).setEnabled(false);
        read.newIntent(tap(FakeTags.nfcVTag(st25dv())));
        // Checked without settle, so this toast is shown synchronously while the intent is
        // handled.
        assertEquals(app.getString(R.string.str_please_open_nfc), ShadowToast.getTextOfLatestToast());
    }

    /** Taps the tag on the write screen the loop opened and returns that screen's result. */
    private Intent writeTo(Activity loop, FakeIso15693Tag sim) throws Exception {
        // The loop opens each write screen for a result with code 1008.
        ShadowActivity.IntentForResult opened = shadowOf(loop).getNextStartedActivityForResult();
        assertEquals(1008, opened.requestCode);
        ActivityController<NFCWriteActivity> write = Robolectric.buildActivity(NFCWriteActivity.class, opened.intent).setup();
        write.newIntent(tap(FakeTags.nfcVTag(sim)));
        settle(() -> write.get().isFinishing());
        // The result code is RESULT_OK for both a good and a failed write, and the WriteResult
        // extra carries the outcome.
        assertEquals(Activity.RESULT_OK, shadowOf(write.get()).getResultCode());
        Intent result = shadowOf(write.get()).getResultIntent();
        // Feeding the result back is what updates the loop's counters and address.
        shadowOf(loop).receiveResult(opened.intent, Activity.RESULT_OK, result);
        return result;
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void writeLoopWritesEachTagCountsAndStepsTheAddress() throws Exception {
        // Starting at 61, the address steps to 62 and then 63, after which the loop reports the
        // maximum.
        ProfileSettings project = project(61);
        Activity params = Robolectric.buildActivity(NFCParameterSetActivity.class,
                new Intent().putExtra("ProductInfoDTO", project)).setup().get();
        params.findViewById(R.id.btParameterWrite).performClick();
        ShadowActivity.IntentForResult toLoop = shadowOf(params).getNextStartedActivityForResult();
        // The parameter screen opens the write loop with request code 1009.
        assertEquals(1009, toLoop.requestCode);
        Activity loop = Robolectric.buildActivity(NFCParameterWriteActivity.class, toLoop.intent).setup().get();
        // Starts the loop, which opens the first write screen that writeTo expects.
        loop.findViewById(R.id.btWriteParameter).performClick();

        FakeIso15693Tag sim = st25dv();
        // A success returns MODE_ONE, counts one and advances the address from 61 to 62.
        assertEquals((int) ColorTempTable.MODE_ONE, writeTo(loop, sim).getIntExtra("WriteResult", -1));
        assertEquals("1", text(loop, R.id.tvSuccessCount));
        assertEquals("62", text(loop, R.id.tvWriteAddress));
        // Arrays.copyOf pads with zeros if memory is shorter than 256 bytes. The decoded settings
        // show the tag received 61, the address before the step.
        ProfileSettings onTag = DaliConfigCodec.readFromBuffer(ByteBuffer.wrap(Arrays.copyOf(sim.memory, 256)));
        assertEquals(61, (int) onTag.getLightLevel());
        assertEquals(350, (int) onTag.getScaleLevel());
        assertEquals(project.getMidLevel(), onTag.getMidLevel());
        assertEquals(project.getVibrance(), onTag.getVibrance());

        // Answers command 0x21 with error 0x12 and passes every other command on, so the tag is
        // read but the write fails.
        FakeIso15693Tag locked = new FakeIso15693Tag(new byte[]{(byte) 0xE0, 0x02, 0x24, 7, 7, 7, 7, 7}, 128, 4) {
            @Override
            protected byte[] command(int flags, int command, byte[] params) throws IOException {
                return command == 0x21 ? error(0x12) : super.command(flags, command, params);
            }
        };
        locked.icReference = 0x24;
        // Advances the main looper three seconds, so that work the loop posted with a delay, such
        // as opening the next write screen, has run before writeTo looks for it.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        // A failure returns DEFAULT_MODE, counts one fault and keeps address 62 for the next tag.
        assertEquals((int) ColorTempTable.DEFAULT_MODE, writeTo(loop, locked).getIntExtra("WriteResult", -1));
        assertEquals("1", text(loop, R.id.tvFaultCount));
        assertEquals("62", text(loop, R.id.tvWriteAddress));

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        writeTo(loop, st25dv());
        // This success writes 62 and steps the address to 63.
        assertEquals("63", text(loop, R.id.tvWriteAddress));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        // The next write screen is answered directly with a WriteResult of 1 instead of a tag tap.
        // It counts as the third success, and because the address is already 63 the loop shows the
        // maximum toast instead of stepping.
        Intent next = shadowOf(loop).getNextStartedActivityForResult().intent;
        shadowOf(loop).receiveResult(next, Activity.RESULT_OK, new Intent().putExtra("WriteResult", 1));
        assertEquals(app.getString(R.string.str_reach_max_address), ShadowToast.getTextOfLatestToast());
        assertEquals("3", text(loop, R.id.tvSuccessCount));

        // Back returns the project carrying the address the loop reached, 63.
        loop.findViewById(R.id.ivBack).performClick();
        ProfileSettings back = (ProfileSettings) shadowOf(loop).getResultIntent().getSerializableExtra("ProductInfoDTO");
        assertEquals(63, (int) back.getLightLevel());
    }
}
