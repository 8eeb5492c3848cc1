/*
 * Opens a RENRIVELTag over a simulated ST25 NFC-V tag whose registers are filled in by sim. Checks
 * that the memory configuration in register 0 yields one area or two halves, that area passwords
 * sent masked are recovered by the simulator as the plain bytes, that bad password arguments are
 * refused, and that readName trims the stored name and fails on a short one.
 */
package renrivel;

import static nfc.core.ReaderException.ErrorCode.BAD_PARAMETER;
import static nfc.core.ReaderException.ErrorCode.CMD_FAILED;
import static nfc.sim.OffMain.failure;
import static nfc.sim.OffMain.run;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import nfc.core.CardTransceiver;
import nfc.sim.FakeSt25Tag;
import nfc.sim.FakeTags;
import nfc.sim.ShadowNfcVStub;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowNfcVStub.class)
public class RENRIVELTagTest {

    private static final byte[] UID = {(byte) 0xE0, 0x02, 0x23, 0x11, 0x22, 0x33, 0x44, 0x58};

    /** A 64-block tag with registers 0 to 4, 6 and 7; register 5 (optional) only when asked. */
    private static FakeSt25Tag sim(int memoryConfiguration, boolean optional) {
        FakeSt25Tag sim = new FakeSt25Tag(UID, 64);
        // Registers 1, 2, 3, 6 and 7 hold one zero byte, register 4 holds two zero bytes, and
        // register 0 holds the memory configuration under test.
        for (int r : new int[]{1, 2, 3, 6, 7}) {
            sim.registers.put(r, new byte[]{0});
        }
        sim.registers.put(0, new byte[]{(byte) memoryConfiguration});
        sim.registers.put(4, new byte[]{0, 0});
        if (optional) {
            sim.registers.put(5, new byte[]{0});
        }
        return sim;
    }

    private static RENRIVELTag open(FakeSt25Tag sim) throws Exception {
        CardTransceiver tr = nfc.tag.NfcTag.create(FakeTags.nfcVTag(sim));
        return FakeTags.offMain(() -> new RENRIVELTag(tr, UID));
    }

    @Test
    public void areasAreTheWholeMemoryOrTwoHalves() throws Exception {
        // Configuration 0x00 gives two areas of 128: 127 falls in area 1 and 128 in area 2.
        RENRIVELTag split = open(sim(0x00, false));
        run(() -> {
            assertEquals(2, split.getAreaCount());
            assertEquals(128, split.getAreaStart(2));
            assertEquals(128, split.getAreaLength(2));
            assertEquals(1, split.getAreaOfBlock(127));
            assertEquals(2, split.getAreaOfBlock(128));
        });
        // Configuration 0x01 gives one area of 256 covering 255 as well.
        RENRIVELTag single = open(sim(0x01, true));
        run(() -> {
            assertEquals(1, single.getAreaCount());
            assertEquals(256, single.getAreaLength(1));
            assertEquals(1, single.getAreaOfBlock(255));
        });
    }

    @Test
    public void passwordWriteIsMaskedWithTheTagsRandomNumber() throws Exception {
        FakeSt25Tag sim = sim(0x00, true);
        RENRIVELTag tag = open(sim);
        byte[] pwd = {0x11, 0x22, 0x33, 0x44};
        byte[] pwd8 = {1, 2, 3, 4, 5, 6, 7, 8};

        run(() -> {
            tag.writeArea(1, pwd, (byte) 1);
            tag.writeBlock(2, pwd8);
        });

        // sim.passwords holds what the simulator recovered from the masked frames. Matching the
        // plain bytes shows the mask used the random number the tag handed out.
        assertArrayEquals(pwd, sim.passwords.get(1));
        // The 8-byte value written with writeBlock(2, ...) ends up as password 2.
        assertArrayEquals(pwd8, sim.passwords.get(2));
        // Area 4 and a 3-byte password are both refused with BAD_PARAMETER.
        assertEquals(BAD_PARAMETER, failure(() -> tag.writeArea(4, pwd, (byte) 1)));
        assertEquals(BAD_PARAMETER, failure(() -> tag.writeArea(1, new byte[3], (byte) 1)));
    }

    @Test
    public void readNameTrimsTheStoredNameAndRefusesAShortOne() throws Exception {
        FakeSt25Tag sim = sim(0x00, false);
        sim.name = "Driver 12 ";
        RENRIVELTag tag = open(sim);

        // The trailing space of "Driver 12 " is trimmed.
        assertEquals("Driver 12", FakeTags.offMain(tag::readName));
        sim.name = "AB";
        // The two-character name is rejected with CMD_FAILED.
        assertEquals(CMD_FAILED, failure(tag::readName));
    }
}
