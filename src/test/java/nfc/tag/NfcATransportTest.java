/*
 * Tests how NfcTag.create picks a transport from the technologies a mock android Tag lists, and
 * how the type 2 command classes behave on a simulated type 2 card. Each test registers the shared
 * FakeType2Tag under ID and then builds the transport, so frames sent through the transport reach
 * that card. The card records every frame it receives, which lets the tests count frames, and its
 * lost and busy counters make it fail a set number of exchanges. Tag commands run through run,
 * offMain or failure, which call them off the main thread.
 */
package nfc.tag;

import static nfc.sim.FakeTags.bytes;
import static nfc.sim.FakeTags.offMain;
import static nfc.sim.OffMain.failure;
import static nfc.sim.OffMain.run;
import static nfc.core.ReaderException.ErrorCode.CMD_FAILED;
import static nfc.core.ReaderException.ErrorCode.NOT_IMPLEMENTED;
import static nfc.core.ReaderException.ErrorCode.OTP_MEMORY;
import static nfc.core.ReaderException.ErrorCode.TAG_CMD_CALLED_FROM_UI_THREAD;
import static nfc.core.ReaderException.ErrorCode.TAG_NOT_IN_THE_FIELD;
import static nfc.core.ReaderException.ErrorCode.TRANSCEIVE_EVAL_MODE;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.nfc.Tag;
import android.nfc.tech.TagTechnology;
import android.os.Bundle;

import nfc.commands.NtagType2;
import nfc.commands.Ultralight;
import nfc.core.CardTransceiver.TagMode;
import nfc.core.ReaderException;
import nfc.core.TagInfo.TagType;
import nfc.sim.FakeTags;
import nfc.sim.FakeType2Tag;
import nfc.sim.ShadowIsoDepStub;
import nfc.sim.ShadowNfcAStub;
import nfc.sim.ShadowNfcVStub;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.Arrays;
import java.util.Collections;

/** Type 2 tags and the tag transports on simulated tags. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {ShadowNfcAStub.class, ShadowIsoDepStub.class, ShadowNfcVStub.class})
public class NfcATransportTest {
    private static final byte[] ID = {0x04, 0x12, 0x34, 0x56};
    private static final byte[] READ_PAGE_4 = {0x30, 0x04};
    private final FakeType2Tag card = new FakeType2Tag(2);

    // Builds a mock Tag with the fixed ID and one extras Bundle per technology, each carrying
    // "ndeftype" 2.
    private static Tag tag(int... techs) {
        Bundle[] extras = new Bundle[techs.length];
        for (int i = 0; i < techs.length; i++) {
            extras[i] = new Bundle();
            extras[i].putInt("ndeftype", 2);
        }
        return Tag.createMockTag(ID, techs, extras, 2L);
    }

    // Registration must come before create so the stubbed technologies find the card by ID.
    private NfcTag transport(int... techs) {
        FakeTags.register(ID, card);
        return NfcTag.create(tag(techs));
    }

    @Test
    public void type2PagesOtpAndSectors() throws Exception {
        NfcTag tr = transport(TagTechnology.NFC_A, TagTechnology.NDEF);
        // Filling sector 0 with 0x11 lets the test check that bytes next to a write keep their old
        // value.
        Arrays.fill(card.sectors[0], (byte) 0x11);
        Ultralight ultralight = new Ultralight(tr);
        ultralight.setOtpPages(Collections.singletonList(3));

        // Bytes 17 to 26 lie in pages 4 to 6 (17 / 4 = 4, 26 / 4 = 6). Page 4 starts at byte 16
        // and page 6 ends at byte 27, so those two bytes must keep 0x11, which shows the partial
        // pages were merged with the card's contents.
        run(() -> ultralight.writeBytes(17, bytes(10, 1), false));
        assertArrayEquals(bytes(10, 1), offMain(() -> ultralight.readBytes(17, 10)));
        assertEquals(0x11, card.sectors[0][16]);
        assertEquals(0x11, card.sectors[0][27]);

        // The frame count taken before the OTP write shows that the refusal happens before
        // anything is sent.
        int sent = card.frames.size();
        assertEquals(OTP_MEMORY, failure(() -> ultralight.writePages(3, new byte[]{0x22, 0, 0, 0}, false)));
        assertEquals(sent, card.frames.size());
        // Passing true allows the OTP write. The card then holds 0x33, which is 0x11 OR 0x22: the
        // written bits join the existing ones instead of replacing them.
        run(() -> ultralight.writePages(3, new byte[]{0x22, 0, 0, 0}, true));
        assertEquals(0x33, card.page(0, 3)[0]);

        NtagType2 ntag = new NtagType2(tr);
        // Page 256 + 4 is page 4 of sector 1, so NtagType2 selects sector 1 before it writes.
        run(() -> ntag.writePages(256 + 4, bytes(4, 7), false));
        assertArrayEquals(bytes(4, 7), card.page(1, 4));
        assertArrayEquals(bytes(4, 7), offMain(() -> ntag.readPages(256 + 4, 1)));
        assertArrayEquals(card.page(0, 4), offMain(() -> ntag.readPages(4, 1))); // back to sector 0
        // Page 5 * 256 would need sector 5, and the card rejects it with CMD_FAILED.
        assertEquals(CMD_FAILED, failure(() -> ntag.readPages(5 * 256, 1)));
    }

    @Test
    public void createPicksTransportByTechnology() {
        // NFC_A with NDEF gives the retrying transport, whose default flags are 0 for a null
        // argument.
        NfcTag type2 = transport(TagTechnology.NFC_A, TagTechnology.NDEF);
        assertTrue(type2 instanceof NfcARetryTag);
        assertEquals(0, type2.getDefaultFlags(null));
        NfcTag typeA = transport(TagTechnology.NFC_A);
        assertTrue(typeA instanceof NfcATag);
        assertEquals(TagType.NFC_TAG_TYPE_A, typeA.tagType);
        assertTrue(transport(TagTechnology.NFC_A, TagTechnology.ISO_DEP) instanceof IsoDepTag);
        assertTrue(transport(TagTechnology.NFC_B, TagTechnology.ISO_DEP) instanceof IsoDepTag);
        assertEquals(TagType.NFC_TAG_TYPE_B, NfcTag.detectTagType(tag(TagTechnology.NFC_B)));
        assertTrue(transport(TagTechnology.NFC_V) instanceof NfcVTag);
        // NFC_F alone matches no transport, so create returns null.
        assertNull(NfcTag.create(tag(TagTechnology.NFC_F)));
    }

    @Test
    public void retryTagRetriesLostAndBusyFrames() throws Exception {
        NfcTag tr = transport(TagTechnology.NFC_A, TagTechnology.NDEF);
        // With retries set to 2, each command is tried at most three times.
        tr.retries = 2;
        card.lost = 2;
        assertEquals(16, offMain(() -> tr.transceive("t", "read", READ_PAGE_4)).length);
        card.busy = 3;
        // All three attempts get the busy reply, and the last busy reply {0x02} is returned
        // instead of an error.
        assertArrayEquals(new byte[]{0x02}, offMain(() -> tr.transceive("t", "read", READ_PAGE_4)));
        card.lost = 3;
        assertEquals(TAG_NOT_IN_THE_FIELD, failure(() -> tr.transceive("t", "read", READ_PAGE_4)));
        // Each of the three commands used all three attempts: 3 + 3 + 3 = 9 frames.
        assertEquals(9, card.frames.size());

        tr.setMode(TagMode.EVAL_RECORD);
        // In EVAL_RECORD the retrying transport records the command and answers {0x00} without
        // sending a frame, as the unchanged count of 9 shows.
        assertArrayEquals(new byte[]{0x00}, offMain(() -> tr.transceive("t", "read", READ_PAGE_4)));
        assertEquals(9, card.frames.size());
        assertEquals(1, tr.records.size());
    }

    @Test
    public void nfcATagModes() throws Exception {
        NfcTag tr = transport(TagTechnology.NFC_A);
        // Called directly on the test's main thread, transceive fails before it sends anything.
        assertEquals(TAG_CMD_CALLED_FROM_UI_THREAD,
                assertThrows(ReaderException.class, () -> tr.transceive("t", "read", READ_PAGE_4)).getErrorCode());
        tr.setMode(TagMode.RECORD);
        run(() -> tr.transceive("t", "read", READ_PAGE_4));
        // RECORD mode still sends the frame and also keeps a record of it.
        assertEquals(1, tr.records.size());
        assertEquals(1, card.frames.size());
        tr.setMode(TagMode.EVAL);
        assertEquals(TRANSCEIVE_EVAL_MODE, failure(() -> tr.transceive("t", "read", READ_PAGE_4)));
        tr.setMode(TagMode.EVAL_RECORD);
        // Unlike the retrying transport, the plain NfcA transport fails in EVAL_RECORD with
        // NOT_IMPLEMENTED, and the frame count stays at 1.
        assertEquals(NOT_IMPLEMENTED, failure(() -> tr.transceive("t", "read", READ_PAGE_4)));
        assertEquals(1, card.frames.size());
    }
}
