/*
 * Runs TagDiscoverTask on simulated ISO15693 tags and checks the product type, tag object and
 * error its callback reports. For the first tag it also checks that an NfcReadTask on the found
 * tag reads back the simulated memory. Both tasks are queued on a paused executor, so nothing
 * happens until run() drains it. The callback stores its three arguments in fields that the
 * assertions read afterwards.
 */
package task;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.nio.ByteBuffer;
import java.util.Arrays;

import app.nfc2.NfcReadTask;
import nfc.core.NfcTag;
import nfc.core.ReaderException;
import nfc.sim.FakeIso15693Tag;
import nfc.sim.FakeTags;
import nfc.sim.ShadowNfcVStub;
import nfc.type5.NfcType5Tag;
import tag.ProductCatalog.ProductType;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowPausedAsyncTask;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowNfcVStub.class)
public class TagDiscoverTaskTest {

    /**
     * Holds queued background work until runAll, so each test decides when the tasks execute.
     */
    private final PausedExecutorService executor = new PausedExecutorService();
    private NfcTag found;
    private ProductType foundType;
    private ReaderException foundCause;

    /**
     * The IC reference goes both into UID byte 2 and into the field the sim reports in its system
     * information. The memory is filled with i*3+1, which takes 256 distinct byte values over any
     * 256 consecutive bytes (1, 4, 7, ...), so a shifted or partial read cannot match.
     */
    private static FakeIso15693Tag st25dv(int icReference, int blocks) {
        FakeIso15693Tag sim = new FakeIso15693Tag(
                new byte[]{(byte) 0xE0, 0x02, (byte) icReference, 0x10, 0x20, 0x30, 0x40, 0x50}, blocks, 4);
        sim.icReference = (byte) icReference;
        for (int i = 0; i < sim.memory.length; i++) {
            sim.memory[i] = (byte) (i * 3 + 1);
        }
        return sim;
    }

    private void run() {
        // Order matters: the executor runs the background part first, then idling the main looper
        // delivers the results to the callback.
        executor.runAll();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void discover(FakeIso15693Tag sim) {
        // Must come before execute, or the task would not go to the paused executor and run()
        // would have nothing to drain.
        ShadowPausedAsyncTask.overrideExecutor(executor);
        new TagDiscoverTask((tag, type, cause) -> {
            found = tag;
            foundType = type;
            foundCause = cause;
        }).execute(FakeTags.nfcVTag(sim));
        run();
    }

    @Test
    public void st25dvIsIdentifiedAndItsParametersRead() {
        FakeIso15693Tag sim = st25dv(0x24, 128);
        discover(sim);
        assertNull(foundCause);
        assertEquals(ProductType.PRODUCT_ST_ST25DV04K_I, foundType);
        assertTrue(found instanceof NfcType5Tag);
        assertEquals("ST_ST25DV04K_I", found.typeName);

        ByteBuffer[] read = new ByteBuffer[1];
        new NfcReadTask(found, buffer -> read[0] = buffer).execute(256, 0, -1);
        run();
        // With four-byte blocks, 128 blocks hold 512 bytes; the read is compared with the first
        // 256 of them.
        assertArrayEquals(Arrays.copyOf(sim.memory, 256), read[0].array());
    }

    @Test
    public void st25dv16kAnd64kAreToldApartByMemorySize() {
        // With four-byte blocks these sims hold 2048 and 8192 bytes. Both exceed 256 blocks, so
        // the sim sets info flag 0x10 in its extended system information. Each discover call
        // overwrites the fields of the previous one.
        discover(st25dv(0x27, 512));
        assertEquals(ProductType.PRODUCT_ST_ST25DV16K_J, foundType);
        discover(st25dv(0x51, 2048));
        assertEquals(ProductType.PRODUCT_ST_ST25DV64KC_I, foundType);
    }
}
