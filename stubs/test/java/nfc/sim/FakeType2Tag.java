package nfc.sim;

import android.nfc.TagLostException;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Test stand-in (not app code): a simulated NFC Forum Type 2 tag with 4-byte pages in sectors of
 * 256 pages; page 3 is OTP (written bits can only be set). It answers the NfcA frames the app sends:
 * READ 30 (16 bytes, wrapping within the sector), WRITE A2 (ACK 0A), SECTOR SELECT C2 FF then the
 * sector number (passive ACK: no answer, which Android reports as a lost tag); 4-bit NACK 00 for
 * anything refused. lost/busy make the next frames go unanswered or answer 02.
 */
public class FakeType2Tag implements FakeTags.Device {
    public static final int OTP_PAGE = 3;

    public final byte[][] sectors;
    public final List<byte[]> frames = new ArrayList<>();
    public int lost, busy;
    private int sector;
    private boolean selecting;

    public FakeType2Tag(int sectorCount) {
        sectors = new byte[sectorCount][256 * 4];
    }

    public byte[] transceive(byte[] frame) throws TagLostException {
        frames.add(frame.clone());
        if (lost > 0) {
            lost--;
            throw new TagLostException();
        }
        if (busy > 0) {
            busy--;
            return new byte[]{0x02};
        }
        if (selecting) {
            selecting = false;
            if ((frame[0] & 0xFF) >= sectors.length)
                return new byte[]{0x00};
            sector = frame[0] & 0xFF;
            throw new TagLostException();
        }
        byte[] mem = sectors[sector];
        int page = frame.length > 1 ? frame[1] & 0xFF : 0;
        switch (frame[0] & 0xFF) {
            case 0x30:
                byte[] out = new byte[16];
                for (int i = 0; i < 16; i++)
                    out[i] = mem[(page * 4 + i) % mem.length];
                return out;
            case 0xA2:
                if (frame.length != 6)
                    return new byte[]{0x00};
                for (int i = 0; i < 4; i++)
                    mem[page * 4 + i] = (byte) (sector == 0 && page == OTP_PAGE ? mem[page * 4 + i] | frame[2 + i] : frame[2 + i]);
                return new byte[]{0x0A};
            case 0xC2:
                selecting = frame.length == 2 && frame[1] == (byte) 0xFF;
                return new byte[]{selecting ? (byte) 0x0A : 0x00};
            default:
                return new byte[]{0x00};
        }
    }

    public byte[] page(int sector, int page) {
        return Arrays.copyOfRange(sectors[sector], page * 4, page * 4 + 4);
    }
}
