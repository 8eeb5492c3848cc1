/*
 * Checks the register bank built over a simulated ST25 NFC-V tag: the GPO register object is the
 * one filed under address 1, its named fields are decoded from the single register byte, and
 * flushing the register group makes the next field read fetch the byte from the tag again, so a
 * changed simulated value becomes visible.
 */
package nfc.registers;

import static nfc.sim.OffMain.run;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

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
public class TagRegistersTest {

    private static final byte[] UID = {(byte) 0xE0, 0x02, 0x24, 0x11, 0x22, 0x33, 0x44, 0x56};

    @Test
    public void gpoFieldsReadFromTheBankAndRereadAfterFlush() throws Exception {
        FakeSt25Tag sim = new FakeSt25Tag(UID, 128);
        sim.registers.put(0x01, new byte[]{0x16}); // IT_TIME 5, I2C_RF_OFF_EN 1, I2C_WRITE_EN 0
        CardTransceiver tr = nfc.tag.NfcTag.create(FakeTags.nfcVTag(sim));
        // The bank is built over the same UID the simulator was created with, so its addressed
        // frames reach this simulated tag.
        TagRegisters bank = new TagRegisters(tr, UID);
        GpoRegister gpo = bank.gpoRegister;

        // The map is keyed by register address, and the GPO register is the one the simulator
        // holds at 0x01.
        assertSame(gpo, bank.registerMap.get(1));
        // run executes the block off the main thread, because tag commands issued from the UI
        // thread fail with TAG_CMD_CALLED_FROM_UI_THREAD.
        run(() -> {
            assertEquals(5, gpo.getField(GpoRegister.GpoFeature.IT_TIME.toString()).getValue());
            assertEquals(1, gpo.getField(GpoRegister.GpoFeature.I2C_RF_OFF_EN.toString()).getValue());
            assertEquals(0, gpo.getField(GpoRegister.GpoFeature.I2C_WRITE_EN.toString()).getValue());
            sim.registers.put(0x01, new byte[]{0x01});
            // Flushing the group forces the next getField to read register 0x01 again, so the new
            // byte 0x01 gives IT_TIME 0 and I2C_WRITE_EN 1.
            bank.registerGroup.flush();
            assertEquals(0, gpo.getField(GpoRegister.GpoFeature.IT_TIME.toString()).getValue());
            assertEquals(1, gpo.getField(GpoRegister.GpoFeature.I2C_WRITE_EN.toString()).getValue());
        });
    }
}
