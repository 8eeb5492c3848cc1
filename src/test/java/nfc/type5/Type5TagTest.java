/*
 * Runs NfcType5Tag, Iso15693Tag and the lower-level ISO 15693 command classes against a simulated
 * NFC-V tag. Each transport is built the way the app builds it, through NfcTag.create, or as an
 * NfcVTag subclass with a smaller record length. Checks are made on the simulator's memory and on
 * how often each command code appears in the frames it received. This shows single against
 * multiple block commands, and the one-byte against the extended two-byte address form past block
 * 255.
 */
package nfc.type5;

import static nfc.sim.OffMain.failure;
import static nfc.sim.OffMain.run;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.nfc.Tag;

import java.util.Arrays;

import nfc.commands.Iso15693ExtendedCommand;
import nfc.commands.Iso15693RawCommands;
import nfc.commands.Iso15693Reader;
import nfc.core.CardTransceiver;
import nfc.core.ReaderException;
import nfc.sim.FakeIso15693Tag;
import nfc.sim.FakeTags;
import nfc.sim.ShadowNfcVStub;
import nfc.tag.NfcVTag;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowNfcVStub.class)
public class Type5TagTest {

    private static final byte[] UID = {(byte) 0xE0, 0x02, 0x26, 0x11, 0x22, 0x33, 0x44, 0x55};

    /** An ST tag of 2048 4-byte blocks, memory filled with a pattern. */
    private static FakeIso15693Tag bigTag() {
        // 2048 blocks of 4 bytes make 8192 bytes of memory.
        FakeIso15693Tag sim = new FakeIso15693Tag(UID, 2048, 4);
        for (int i = 0; i < sim.memory.length; i++) {
            // i * 7 repeats every 256 bytes, and adding i / 256 separates the repeats. For
            // example, byte 1 holds 7 and byte 257 holds 8, so a block read from the wrong place
            // shows up.
            sim.memory[i] = (byte) (i * 7 + i / 256);
        }
        return sim;
    }

    /** The transport the app builds for the tag: android Tag → nfc.tag.NfcTag.create → NfcVTag. */
    private static CardTransceiver transport(FakeIso15693Tag sim) {
        Tag tag = FakeTags.nfcVTag(sim);
        nfc.tag.NfcTag t = nfc.tag.NfcTag.create(tag);
        assertTrue(t instanceof NfcVTag);
        return t;
    }

    private static int count(FakeIso15693Tag sim, int command) {
        int n = 0;
        for (byte[] f : sim.frames) {
            // Byte 0 of a frame is the flags byte and byte 1 is the command code.
            if ((f[1] & 0xFF) == command) {
                n++;
            }
        }
        return n;
    }

    @Test
    public void readBytesUsesMultipleBlockReadsAndExtendedFormPastBlock255() throws Exception {
        FakeIso15693Tag sim = bigTag();
        CardTransceiver tr = transport(sim);

        // Bytes 2 to 1101 span blocks 0 to 275 (1101 / 4 = 275), so the read crosses from one-byte
        // block addresses into two-byte ones.
        byte[] read = FakeTags.offMain(() -> new NfcType5Tag(tr, UID).readBytes(2, 1100));

        assertArrayEquals(Arrays.copyOfRange(sim.memory, 2, 1102), read);
        assertTrue(count(sim, 0x23) > 0);
        assertTrue(count(sim, 0x33) > 0);
        // Single-block read 0x20 appears only once, for the block size probe, so the data itself
        // comes from multiple-block reads 0x23 and 0x33.
        assertEquals(1, count(sim, 0x20)); // only the block size probe
    }

    @Test
    public void writeBytesMergesPartialEdgeBlocks() throws Exception {
        FakeIso15693Tag sim = bigTag();
        byte[] before = sim.memory.clone();
        CardTransceiver tr = transport(sim);
        byte[] data = {1, 2, 3, 4, 5};
        // Offset 1022 is byte 2 of block 255, and the 5 bytes run to byte 1026, which is byte 2 of
        // block 256. Each edge block is read, merged and written back.
        int offset = 255 * 4 + 2; // blocks 255 (one-byte address) and 256 (two-byte address)

        run(() -> {
            new NfcType5Tag(tr, UID).writeBytes(offset, data);
        });

        byte[] expected = before.clone();
        System.arraycopy(data, 0, expected, offset, data.length);
        assertArrayEquals(expected, sim.memory);
        // One write 0x21 for block 255 and one extended write 0x31 for block 256.
        assertEquals(1, count(sim, 0x21));
        assertEquals(1, count(sim, 0x31));
    }

    @Test
    public void capacityAndBlockSizeComeFromSystemInformation() throws Exception {
        FakeIso15693Tag sim = bigTag();
        CardTransceiver tr = transport(sim);
        NfcType5Tag tag = FakeTags.offMain(() -> new NfcType5Tag(tr, UID));
        assertEquals(4, tag.getBytesPerBlock());
        assertEquals(2048, (int) FakeTags.offMain(tag::getBlockCount));
        assertEquals(8192, (int) FakeTags.offMain(tag::getCapacity));
        // The cached system information is dropped, and the block count read again must still be
        // 2048 with the changed info byte.
        sim.extraInfoFlags = 0x80; // info byte with its top bit set
        tag.flushQueue();
        assertEquals(2048, (int) FakeTags.offMain(tag::getBlockCount));
        ExtendedCapabilityReader ext = new ExtendedCapabilityReader(null);
        // The reply's bytes 0xFF, 0x07 give 0x07FF = 2047 taken low byte first, which is stored as
        // the maximum block number.
        ext.parse(new byte[]{(byte) 0x84, 1, 2, 3, 4, 5, 6, 7, 8, (byte) 0xFF, 0x07, 0x03});
        assertEquals(2047, ext.maxBlock);

        FakeIso15693Tag small = new FakeIso15693Tag(new byte[]{(byte) 0xE0, 0x02, 0x24, 1, 2, 3, 4, 5}, 64, 4);
        CardTransceiver smallTr = transport(small);
        ExtendedCapabilityReader info = new ExtendedCapabilityReader(new Iso15693RawCommands(smallTr, small.uid));
        // The 64-block tag reports a maximum block number of 63.
        assertEquals(63, (int) FakeTags.offMain(info::getMaxBlock));
    }

    @Test
    public void eightByteBlockTagReadsBackWhatIsWritten() throws Exception {
        FakeIso15693Tag sim = new FakeIso15693Tag(UID, 32, 8);
        CardTransceiver tr = transport(sim);
        byte[] data = {1, 2, 3, 4, 5};

        byte[] read = FakeTags.offMain(() -> {
            NfcType5Tag tag = new NfcType5Tag(tr, UID);
            // With 8-byte blocks, bytes 20 to 24 fall in block 2 (bytes 16 to 23) and block 3
            // (bytes 24 to 31). The read of bytes 4 to 27 then covers blocks 0 to 3.
            tag.writeBytes(20, data);
            return tag.readBytes(4, 24);
        });

        assertArrayEquals(data, Arrays.copyOfRange(sim.memory, 20, 25));
        assertArrayEquals(Arrays.copyOfRange(sim.memory, 4, 28), read);
    }

    @Test
    public void vicinityTagReadsWritesAndWritesSectors() throws Exception {
        byte[][] password = new byte[4][];
        FakeIso15693Tag sim = new FakeIso15693Tag(UID, 2048, 4) {
            @Override
            protected byte[] customCommand(int flags, int command, byte[] params) {
                if (command == 0xB1) {
                    password[params[0]] = Arrays.copyOfRange(params, 1, params.length);
                    return ok();
                }
                return error(ERR_NOT_SUPPORTED);
            }
        };
        CardTransceiver tr = transport(sim);
        byte[] data = {9, 8, 7, 6, 5, 4};

        Iso15693Tag tag = FakeTags.offMain(() -> new Iso15693Tag(tr, UID, 3, 32));
        assertEquals(8192, (int) FakeTags.offMain(tag::getCapacity));
        run(() -> {
            tag.writeBytes(5000, data);
            // On this tag, writeBlock sends custom command 0xB1 with slot 2, which the assertion
            // on password[2] checks.
            tag.writeBlock(2, new byte[]{0x11, 0x22, 0x33, 0x44});
        });

        assertArrayEquals(data, Arrays.copyOfRange(sim.memory, 5000, 5006));
        assertArrayEquals(data, FakeTags.offMain(() -> tag.readBytes(5000, 6)));
        Iso15693ExtendedCommand ext = new Iso15693ExtendedCommand(tr, UID);
        // With a length of 2, the 16 bytes from 4992 (four 4-byte blocks) are read in two frames
        // of two blocks each.
        ext.setLength(2);
        int chunkReads = count(sim, 0x23);
        assertArrayEquals(Arrays.copyOfRange(sim.memory, 4992, 5008),
                FakeTags.offMain(() -> ext.readBytes(4992, 16, ext.getFlags(), UID)));
        assertEquals(chunkReads + 2, count(sim, 0x23)); // four blocks in reads of two
        assertArrayEquals(new byte[]{0x11, 0x22, 0x33, 0x44}, password[2]);
        // Slot 4 is refused with BAD_PARAMETER.
        assertEquals(ReaderException.ErrorCode.BAD_PARAMETER, failure(() -> tag.writeBlock(4, new byte[4])));
    }

    @Test(timeout = 60000)
    public void blockLimitsBelowOneChunkFallBackToSingleBlocks() throws Exception {
        FakeIso15693Tag sim = bigTag();
        // A record length of 11 leaves 3 bytes after the 8 UID bytes, less than one 4-byte block.
        // The 60-second timeout fails the test if the chunking never advances.
        CardTransceiver tr = new NfcVTag(FakeTags.nfcVTag(sim)) {
            @Override
            public int getMaxRecordLength() {
                return 11; // with the 8 UID bytes reserved, not even one block fits a write chunk
            }
        };
        byte[] data = FakeTags.bytes(8, 1);
        Iso15693Tag vicinity = FakeTags.offMain(() -> new Iso15693Tag(tr, UID, 3, 32));
        NfcType5Tag tag = FakeTags.offMain(() -> new NfcType5Tag(tr, UID));
        // Packet size 0 on both models leaves the transport's record length as the only limit.
        vicinity.setPacketSize(0);
        tag.setPacketSize(0);
        Iso15693Reader reader = new Iso15693Reader(tr, UID);

        run(() -> {
            // Flags 0x22 and the UID are passed explicitly to the raw writer.
            reader.writeBytes(0, data, (byte) 0x22, UID);
            assertArrayEquals(data, vicinity.readBytes(0, 8));
            assertArrayEquals(data, tag.readBytes(0, 8));
        });
        assertArrayEquals(data, Arrays.copyOf(sim.memory, 8));
    }

    @Test
    public void flushQueueMakesSystemInformationReadAgain() throws Exception {
        FakeIso15693Tag sim = bigTag();
        CardTransceiver tr = transport(sim);
        NfcType5Tag tag = FakeTags.offMain(() -> {
            NfcType5Tag t = new NfcType5Tag(tr, UID);
            // The second getBlockCount uses the cached answer, so 0x3B is sent only once.
            t.getBlockCount();
            t.getBlockCount();
            return t;
        });
        assertEquals(1, count(sim, 0x3B));

        // After flushQueue the next getBlockCount sends 0x3B again.
        tag.flushQueue();
        FakeTags.offMain(tag::getBlockCount);
        assertEquals(2, count(sim, 0x3B));
        assertFalse(tag.tagWrapper.valid); // the queued block reader is flagged for a refresh too
    }

    @Test
    public void readPastTheEnd() throws Exception {
        FakeIso15693Tag sim = new FakeIso15693Tag(UID, 64, 4);
        CardTransceiver tr = transport(sim);
        NfcType5Tag tag = FakeTags.offMain(() -> new NfcType5Tag(tr, UID));

        // 64 blocks of 4 bytes end at byte 255, so offset 256 is refused with BAD_PARAMETER before
        // anything is sent.
        assertEquals(ReaderException.ErrorCode.BAD_PARAMETER, failure(() -> tag.readBytes(256, 4)));
        // Below the model's capacity check, the tag's own error comes back, with the blocks read
        // before it.
        try {
            // Bytes 248 to 263 span blocks 62 to 65. Blocks 62 and 63 exist, so the exception
            // carries their 8 bytes.
            FakeTags.offMain(() -> new Iso15693Reader(tr, UID).readBytes(248, 16, (byte) 0x22, UID));
            fail();
        } catch (ReaderException e) {
            assertEquals(ReaderException.ErrorCode.ISO15693_BLOCK_NOT_AVAILABLE, e.getErrorCode());
            assertEquals(8, e.getData().length);
        }
    }
}
