/*
 * Reads registers of a simulated ST25 NFC-V tag through an Iso15693Device, either by register
 * pointer or by bank address. Multi-byte values are assembled low byte first, and a register keeps
 * its read value until it is marked dirty. The frames the simulator received show the bank-read
 * layout and prove that cached reads send nothing. A reply of the wrong width, or a register the
 * tag lacks, makes the read fail.
 */
package nfc.type5;

import static nfc.core.ReaderException.ErrorCode.CMD_FAILED;
import static nfc.core.ReaderException.ErrorCode.ISO15693_BLOCK_NOT_AVAILABLE;
import static nfc.sim.OffMain.failure;
import static nfc.sim.OffMain.run;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import nfc.commands.Iso15693Device;
import nfc.core.CardTransceiver;
import nfc.sim.FakeSt25Tag;
import nfc.sim.FakeTags;
import nfc.sim.ShadowNfcVStub;
import renrivel.CounterValue;
import renrivel.registers.OriginalityRegister;
import renrivel.registers.TamperStatusRegister;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowNfcVStub.class)
public class RegisterTagTest {

    private static final byte[] UID = {(byte) 0xE0, 0x02, 0x26, 0x11, 0x22, 0x33, 0x44, 0x55};

    private static Iso15693Device device(FakeSt25Tag sim) {
        CardTransceiver tr = nfc.tag.NfcTag.create(FakeTags.nfcVTag(sim));
        return new Iso15693Device(tr, UID);
    }

    @Test
    public void readsByPointerAndByBankAddressLowByteFirstAndCachesUntilDirty() throws Exception {
        FakeSt25Tag sim = new FakeSt25Tag(UID, 64);
        // Stored low byte first, {0x34, 0x12} reads back as 0x1234.
        sim.registers.put(4, new byte[]{0x34, 0x12});
        // In this three-byte register the tests read TD_LOOP as 0x12, the last byte, and TD_EVENT
        // as 0x3456, the first two bytes taken low byte first.
        sim.bankRegisters.put(0x306, new byte[]{0x56, 0x34, 0x12});
        sim.bankRegisters.put(0x800, new byte[]{0x78, 0x56, 0x34, 0x12});
        Iso15693Device dev = device(sim);
        CounterValue counter = CounterValue.create(dev);
        TamperStatusRegister status = TamperStatusRegister.create(dev);

        run(() -> {
            assertEquals(0x1234, counter.readValue());
            assertEquals(0x12345678, OriginalityRegister.create(dev).readValue());
            assertEquals(0x12, status.getField("TD_LOOP").getValue());
            sim.bankRegisters.put(0x306, new byte[]{0x01, 0x00, 0x07});
            // The register still answers from its cached bytes, so the changed bank value is not
            // seen and no frame is sent.
            assertEquals(0x3456, status.getField("TD_EVENT").getValue()); // kept value
            // Marking the register dirty makes the next field read fetch the bytes again, and
            // TD_LOOP becomes 0x07.
            status.markDirty();
            assertEquals(0x07, status.getField("TD_LOOP").getValue());
        });

        // Frames 0 and 1 are the counter and originality reads, and frame 2 is the tamper bank
        // read.
        byte[] bankFrame = sim.frames.get(2);
        // The frame carries flags 0x22, command 0xA0, byte 0x02, the UID in reverse byte order,
        // and then the bank address 0x306 as 0x03, 0x06.
        assertArrayEquals(new byte[]{0x22, (byte) 0xA0, 0x02, 0x55, 0x44, 0x33, 0x22, 0x11, 0x26, 0x02, (byte) 0xE0, 0x03, 0x06},
                bankFrame);
        // Four frames in all: three first reads plus one re-read after markDirty, with no frame
        // for the cached TD_EVENT read.
        assertEquals(4, sim.frames.size());
    }

    @Test
    public void replyOfOtherWidthOrMissingRegisterFails() throws Exception {
        FakeSt25Tag sim = new FakeSt25Tag(UID, 64);
        // The counter expects two bytes, so this one-byte reply fails with CMD_FAILED.
        sim.registers.put(4, new byte[]{0x34});
        Iso15693Device dev = device(sim);

        assertEquals(CMD_FAILED, failure(() -> CounterValue.create(dev).readValue()));
        // Register 0x306 is never set, so the tag's own error ISO15693_BLOCK_NOT_AVAILABLE comes
        // back.
        assertEquals(ISO15693_BLOCK_NOT_AVAILABLE, failure(() -> TamperStatusRegister.create(dev).readLoopStatus()));
    }
}
