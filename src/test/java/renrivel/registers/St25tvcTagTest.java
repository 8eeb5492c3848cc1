/*
 * Opens an St25tvcTag over a simulated ST25 NFC-V tag whose bank register 0x001 holds the last
 * block of area 1. Checks the area layout derived from that value, reads of the tamper status and
 * the unique tap code registers, and area password writes. Tamper status lives in bank register
 * 0x306, which sim sets only when given, so the tag opens without it and only the status read
 * fails.
 */
package renrivel.registers;

import static nfc.core.ReaderException.ErrorCode.BAD_PARAMETER;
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

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowNfcVStub.class)
public class St25tvcTagTest {

    private static final byte[] UID = {(byte) 0xE0, 0x02, 0x08, 0x11, 0x22, 0x33, 0x44, 0x59};

    /** A 64-block ST25TV-C whose area 1 ends at block area1End; tamper status only when given. */
    private static FakeSt25Tag sim(int area1End, byte[] tamperStatus) {
        FakeSt25Tag sim = new FakeSt25Tag(UID, 64);
        sim.bankRegisters.put(0x001, new byte[]{(byte) area1End});
        if (tamperStatus != null) {
            sim.bankRegisters.put(0x306, tamperStatus);
        }
        return sim;
    }

    private static St25tvcTag open(FakeSt25Tag sim) throws Exception {
        CardTransceiver tr = nfc.tag.NfcTag.create(FakeTags.nfcVTag(sim));
        return FakeTags.offMain(() -> new St25tvcTag(tr, UID));
    }

    @Test
    public void areasComeFromTheAreaSecurityRegister() throws Exception {
        // End block 15 gives area 1 (15 + 1) × 4 = 64 bytes, and area 2 the remaining 256 − 64 =
        // 192 bytes, starting at 64.
        St25tvcTag split = open(sim(15, null));
        run(() -> {
            assertEquals(2, split.getAreaCount());
            assertEquals(64, split.getAreaLength(1));
            assertEquals(64, split.getAreaStart(2));
            assertEquals(192, split.getAreaLength(2));
            assertEquals(2, split.getAreaOfBlock(64));
        });
        // The 64 blocks × 4 bytes = 256 bytes then form the single area.
        St25tvcTag single = open(sim(0x7F, null)); // past the last block: clamped to 63
        run(() -> {
            assertEquals(1, single.getAreaCount());
            assertEquals(256, single.getAreaLength(1));
        });
    }

    @Test
    public void tamperLoopStatusAndUniqueTapCode() throws Exception {
        FakeSt25Tag sim = sim(63, new byte[]{0x10, 0x20, 0x4C});
        sim.bankRegisters.put(0x200, new byte[]{0x01});
        sim.bankRegisters.put(0x201, new byte[]{0x03, 0x02, 0x01});
        St25tvcTag tag = open(sim);
        Iso15693Device dev = new Iso15693Device(tag.getTransceiver(), UID);

        run(() -> {
            // Of the three status bytes, readTamperStatus returns the last one, 0x4C.
            assertEquals(0x4C, tag.readTamperStatus());
            assertEquals(1, UniqueTapCodeEnabledRegister.create(dev).getField("UTC_CFG").getValue());
            // Bytes 0x03, 0x02, 0x01 taken low byte first give 0x010203.
            assertEquals(0x010203, UniqueTapCodeValueRegister.create(dev).getField("UTC").getValue());
        });

        St25tvcTag noTamper = open(sim(63, null)); // opens; reading the status gives the tag's error
        assertEquals(ISO15693_BLOCK_NOT_AVAILABLE, failure(noTamper::readTamperStatus));
    }

    @Test
    public void areaPasswordIsWrittenMaskedWithTheRandomNumber() throws Exception {
        FakeSt25Tag sim = sim(63, null);
        St25tvcTag tag = open(sim);
        byte[] pwd = {1, 2, 3, 4, 5, 6, 7, 8};

        run(() -> {
            // Flags 0x22 are passed with the password for area 3.
            tag.writeAreaPassword(3, pwd, (byte) 0x22);
            tag.writeBlock(1, new byte[]{9, 9, 9, 9});
        });

        assertArrayEquals(pwd, sim.passwords.get(3));
        // Block 1 of 4-byte blocks is memory bytes 4 to 7.
        assertArrayEquals(new byte[]{9, 9, 9, 9}, Arrays.copyOfRange(sim.memory, 4, 8)); // block 1
        // Area 4 is refused with BAD_PARAMETER.
        assertEquals(BAD_PARAMETER, failure(() -> tag.writeAreaPassword(4, pwd, (byte) 0x22)));
    }
}
