/*
 * Drives Type4Tag, Type4NdefTag, Type4RecordTag and NdefFile against a FakeType4Tag whose files
 * and password the tests edit directly. setUp builds a mock Android Tag with NFC-A and ISO-DEP,
 * registers the fake card under the same UID and wraps the tag in a CardTransceiver, and each test
 * opens its tag object on that transceiver. Calls go through offMain, run and failure; failure
 * yields the ReaderException error code a failing call ends with, so the error cases compare
 * codes.
 */
package app.nfc;

import static nfc.sim.FakeTags.bytes;
import static nfc.sim.FakeTags.offMain;
import static nfc.sim.OffMain.failure;
import static nfc.sim.OffMain.run;
import static nfc.core.ReaderException.ErrorCode.BAD_PARAMETER;
import static nfc.core.ReaderException.ErrorCode.CMD_FAILED;
import static nfc.core.ReaderException.ErrorCode.INVALID_CCFILE;
import static nfc.core.ReaderException.ErrorCode.NOT_SUPPORTED;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.nfc.Tag;
import android.nfc.tech.TagTechnology;
import android.os.Bundle;

import nfc.commands.Iso7816FileCommands;
import nfc.core.CardTransceiver;
import nfc.sim.FakeTags;
import nfc.sim.FakeType4Tag;
import nfc.sim.ShadowIsoDepStub;
import nfc.tag.NfcTag;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.Arrays;

/** Type 4 tags through IsoDepTag on a simulated tag. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowIsoDepStub.class)
public class Type4TagTest {
    /**
     * The same UID goes to the mock Tag and to FakeTags.register, which links the stubbed IsoDep
     * to card.
     */
    private static final byte[] UID = {0x02, (byte) 0xC4, 0x11, 0x22, 0x33, 0x44, 0x55};
    /**
     * JUnit makes a new instance per test, so each test gets a fresh card. Changes to card.files
     * or card.password apply to the next command the tag objects send.
     */
    private final FakeType4Tag card = new FakeType4Tag();
    private CardTransceiver transceiver;

    @Before
    public void setUp() {
        // Each technology gets its own empty extras Bundle, so the two arrays have the same
        // length.
        Tag tag = Tag.createMockTag(UID, new int[]{TagTechnology.NFC_A, TagTechnology.ISO_DEP},
                new Bundle[]{new Bundle(), new Bundle()}, 1L);
        FakeTags.register(UID, card);
        transceiver = NfcTag.create(tag);
    }

    @Test
    public void opensTagFromCcFile() throws Exception {
        Type4Tag tag = offMain(() -> new Type4Tag(transceiver, UID));
        // These limits and the current file come from the CC file read during construction: max Le
        // 0x20, max Lc 0x10 and first file 0x0001.
        assertEquals(0x20, (int) offMain(tag::getMaxLe));
        assertEquals(0x10, (int) offMain(tag::getMaxLc));
        assertEquals(0x0001, (int) offMain(tag::getCurrentFileId));
        // The CC file lists file 0x0002 with a max size of 0x40. File 0x1234 has no entry there,
        // so it gives INVALID_CCFILE.
        assertEquals(0x40, (int) offMain(() -> tag.getFileMaxSizeById(0x0002)));
        assertEquals(INVALID_CCFILE, failure(() -> tag.getFileEntry(0x1234)));

        // Without file 0xE103 on the card, construction itself fails with CMD_FAILED.
        card.files.remove(0xE103);
        assertEquals(CMD_FAILED, failure(() -> new Type4Tag(transceiver, UID)));
    }

    @Test
    public void writesAndReadsFilesInChunks() throws Exception {
        Type4Tag tag = offMain(() -> new Type4Tag(transceiver, UID));
        // 40 bytes exceed both max Lc 0x10 (16) and max Le 0x20 (32), so neither the write nor the
        // read fits in a single command.
        byte[] data = bytes(40, 1);
        run(() -> tag.writeBytes(5, data));
        // The write is checked on the card's own array, at bytes 5 to 44 of file 0x0001.
        assertArrayEquals(data, Arrays.copyOfRange(card.files.get(0x0001), 5, 45));
        assertArrayEquals(data, offMain(() -> tag.readBytes(5, 40)));

        // Offset 0x3C plus 4 bytes ends exactly at the 0x40 size of file 0x0002. Offset 0x3E plus
        // 4 reaches 0x42, so that read fails.
        run(() -> tag.writeFileBytes(0x0002, 0x3C, bytes(4, 9)));
        assertArrayEquals(bytes(4, 9), offMain(() -> tag.readFileBytes(0x0002, 0x3C, 4)));
        assertEquals(CMD_FAILED, failure(() -> tag.readFileBytes(0x0002, 0x3E, 4)));
        // The card has no file 0x0003.
        assertEquals(CMD_FAILED, failure(() -> tag.selectFile(0x0003)));
    }

    @Test
    public void readsNdefFileLengthAndMessage() throws Exception {
        Type4NdefTag tag = offMain(() -> new Type4NdefTag(transceiver, UID));
        assertEquals(0x12, (int) offMain(tag::getMaxDataSize));

        // A message of 0x102 bytes after its 2-byte length, whose high byte is not zero.
        byte[] ndef = bytes(2 + 0x102, 0);
        // The big-endian length 0x01, 0x02 is 0x102, or 258 message bytes.
        ndef[0] = 0x01;
        ndef[1] = 0x02;
        card.files.put(0xE101, ndef);
        // Uses the same Le 0x20 and Lc 0x10 that the CC file gives.
        NdefFile file = new NdefFile(new Iso7816FileCommands(transceiver, 0x20, 0x10));
        assertEquals(0x102, (int) offMain(file::getMessageLength));
        byte[] message = Arrays.copyOfRange(ndef, 2, ndef.length);
        // The card's file shares this array, so this changes the tag after message was copied.
        // readMessage still matches the copy until invalidate(). After that, index 6 (ndef offset
        // 8 minus the 2 length bytes) reads 0x55, so NdefFile keeps what it read until it is
        // invalidated.
        ndef[8] = 0x55;
        assertArrayEquals(message, offMain(file::readMessage));
        file.invalidate();
        assertEquals(0x55, offMain(file::readMessage)[6]);

        card.files.remove(0xE101);
        // After invalidate the length is read from the card again, and the removed file makes that
        // read fail.
        assertEquals(CMD_FAILED, failure(file::readLength));
    }

    @Test
    public void extendedReadAndVerify() throws Exception {
        Type4NdefTag tag = offMain(() -> new Type4NdefTag(transceiver, UID));
        // The data is filled straight into the card's file, then read back through the NDEF tag's
        // readBytes.
        System.arraycopy(bytes(40, 1), 0, card.files.get(0x0001), 0, 40);
        assertArrayEquals(bytes(40, 1), offMain(() -> tag.readBytes(0, 40)));

        // With card.password set, the 16-byte value given to writeThenRead and transmitCommand
        // matches it. writeThenRead returns file 0x0002 from offset 0, whose first byte was set to
        // 0x77.
        card.password = bytes(16, 0x30);
        card.files.get(0x0002)[0] = 0x77;
        assertEquals(0x77, offMain(() -> tag.writeThenRead(0x0002, 0, 4, bytes(16, 0x30)))[0]);
        run(() -> tag.transmitCommand((byte) 0, (byte) 0, (byte) 2, bytes(16, 0x30)));
        // A 4-byte password is accepted the same way.
        card.password = bytes(4, 0x30);
        run(() -> tag.transmitCommand((byte) 0, (byte) 0, (byte) 2, bytes(4, 0x30)));
        // selectAndWrite with these 16 bytes on file 0x0001 is refused with CMD_FAILED.
        assertEquals(CMD_FAILED, failure(() -> tag.selectAndWrite(0x0001, bytes(16, 0x31))));
    }

    @Test
    public void recordsAreTheCcFileEntries() throws Exception {
        Type4RecordTag tag = offMain(() -> new Type4RecordTag(transceiver, UID));
        // The two records are the two files listed in the CC file, numbered from 1. Index 0 is
        // invalid, index 2 is file 0x0002 with max size 0x40, and index 3 is out of range, giving
        // BAD_PARAMETER.
        assertEquals(2, (int) offMain(tag::getRecordCount));
        assertTrue(offMain(() -> tag.isValidIndex(2)));
        assertFalse(offMain(() -> tag.isValidIndex(0)));
        assertEquals(0x40, (int) offMain(() -> tag.getFileMaxSize(2)));
        assertEquals(BAD_PARAMETER, failure(() -> tag.getFileMaxSize(3)));
        // getFileSize is not supported, even for the valid index 1.
        assertEquals(NOT_SUPPORTED, failure(() -> tag.getFileSize(1)));
    }
}
