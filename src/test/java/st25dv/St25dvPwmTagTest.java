/*
 * Builds ST25 tag objects over a simulated tag and checks three things. Their memory areas follow
 * the configuration byte in register 0. The two register wrappers split a register byte into named
 * fields. A block write lands in the simulated memory, while a refused one leaves it unchanged.
 * Each tag object is either built inside run or by FakeTags.offMain. Calls that should fail go
 * through failure, which yields the ReaderException error code.
 */
package st25dv;

import static nfc.core.ReaderException.ErrorCode.BAD_PARAMETER;
import static nfc.sim.OffMain.failure;
import static nfc.sim.OffMain.run;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.util.Arrays;

import nfc.commands.Iso15693Device;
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
public class St25dvPwmTagTest {

    /**
     * The same UID goes to the simulated tag and to every reader object built on it, so both sides
     * agree on the tag's identity.
     */
    private static final byte[] UID = {(byte) 0xE0, 0x02, 0x38, 0x11, 0x22, 0x33, 0x44, 0x57};

    private static FakeSt25Tag sim(int memoryConfiguration) {
        FakeSt25Tag sim = new FakeSt25Tag(UID, 64);
        // Register 0 holds the configuration byte that the area test varies: 0x00 is expected to
        // give two areas, 0x02 a single one.
        sim.registers.put(0, new byte[]{(byte) memoryConfiguration});
        return sim;
    }

    @Test
    public void areasFollowTheMemoryConfiguration() throws Exception {
        CardTransceiver two = nfc.tag.NfcTag.create(FakeTags.nfcVTag(sim(0x00)));
        run(() -> {
            Tag02kW1 tag = new Tag02kW1(two, UID);
            assertEquals(2, tag.getAreaCount());
            assertEquals(0, tag.getAreaStart(1));
            // Area 2 starts at 128, so block 127 is the last of area 1 and block 128 the first of
            // area 2; the two getAreaOfBlock checks test both sides of that edge.
            assertEquals(128, tag.getAreaStart(2));
            assertEquals(0x80, tag.getAreaLength(2));
            assertEquals(1, tag.getAreaOfBlock(127));
            assertEquals(2, tag.getAreaOfBlock(128));
        });
        CardTransceiver one = nfc.tag.NfcTag.create(FakeTags.nfcVTag(sim(0x02)));
        // Built by offMain rather than inside run, so the object is still in reach for the failure
        // call after the run block.
        Tag02kW2 single = FakeTags.offMain(() -> new Tag02kW2(one, UID));
        run(() -> {
            assertEquals(1, single.getAreaCount());
            // 0x100 equals the end of area 2 in the two-area layout (128 + 0x80), so the single
            // area covers the same span.
            assertEquals(0x100, single.getAreaLength(1));
        });
        // Asking for the start of an area the one-area layout does not have must fail with
        // BAD_PARAMETER rather than return a value.
        assertEquals(BAD_PARAMETER, failure(() -> single.getAreaStart(2)));
    }

    @Test
    public void pwmRegistersAndBlockWrites() throws Exception {
        FakeSt25Tag sim = sim(0x00);
        // The asserted fields match these bytes read as bit groups. 0x06 gives 2 in bits 1:0 and 1
        // in the bits above. 0x5E (0101 1110) gives 2 in bits 1:0, 3 in bits 3:2 and 5 in bits
        // 6:4.
        sim.registers.put(2, new byte[]{0x06});
        sim.registers.put(3, new byte[]{0x5E});
        CardTransceiver tr = nfc.tag.NfcTag.create(FakeTags.nfcVTag(sim));
        Iso15693Device dev = new Iso15693Device(tr, UID);
        // The second argument is the register number and matches the registers filled above: 3 for
        // rf, 2 for ctrl.
        PwmRFConfigRegister rf = PwmRFConfigRegister.create(dev, 3);
        PwmCtrlSecurityRegister ctrl = PwmCtrlSecurityRegister.create(dev, 2);

        run(() -> {
            assertEquals(2, rf.getField(PwmRFConfigRegister.PwmDriveSelector.PWM1_DRIVE.toString()).getValue());
            assertEquals(3, rf.getField(PwmRFConfigRegister.PwmDriveSelector.PWM2_DRIVE.toString()).getValue());
            assertEquals(5, rf.getField("DUALITY_MGT").getValue());
            assertEquals(2, ctrl.getField("PwmCtrlSecurityAttribute").getValue());
            assertEquals(1, ctrl.getField("RFU").getValue());
        });
        Tag02kW1 tag = FakeTags.offMain(() -> new Tag02kW1(tr, UID));
        run(() -> tag.writeBlock(3, new byte[]{1, 2, 3, 4}));
        assertEquals(BAD_PARAMETER, failure(() -> tag.writeBlock(4, new byte[]{1, 2, 3, 4})));
        // Block 3 at four bytes a block starts at byte 12, so the written data must sit in bytes
        // 12 to 15.
        assertArrayEquals(new byte[]{1, 2, 3, 4}, Arrays.copyOfRange(sim.memory, 12, 16));
        // Byte 16 is the first byte of block 4; it staying 0 shows the refused write never reached
        // the tag.
        assertEquals(0, sim.memory[16]);
    }
}
