/*
 * Builds an ISO 7816-4 VERIFY command (INS 0x20) from a caller-supplied class byte, P1, P2 and
 * optional data. It sends the command through the held transceiver and returns the response only
 * after StatusChecker has checked its status bytes.
 */
package nfc.commands;

import nfc.core.CardTransceiver;
import nfc.core.ReaderException;
import nfc.core.StatusChecker;

public class VerifyCommand {


    public static byte[] okStatus = new byte[]{(byte) 0x90, (byte) 0x00};

    protected CardTransceiver transceiver;

    public VerifyCommand(CardTransceiver transceiver) {
        this.transceiver = transceiver;
    }


    /**
     * Any exception, including a ReaderException from checkStatus, reaches the caller as
     * CMD_FAILED.
     */
    public byte[] transceive(String cmdName, byte[] cmd) throws ReaderException {
        try {
            byte[] response = transceiver.transceive(this.getClass().getSimpleName(), cmdName, cmd);

            StatusChecker.checkStatus(response);
            return response;
        } catch (Exception ex) {
            ex.printStackTrace();
            throw new ReaderException(ReaderException.ErrorCode.CMD_FAILED);
        }
    }

    public byte[] verify(byte cla, byte pn, byte pv, byte[] data) throws ReaderException {

        byte[] dataCmd;

        // With 3 data bytes the command is 8 bytes long (header, length byte 0x03, data); with no
        // data a single 0x00 length byte follows the header.
        if (data != null) {
            dataCmd = new byte[4 + 1 + data.length];
            dataCmd[4] = (byte) data.length;
            System.arraycopy(data, 0, dataCmd, 5, data.length);
        } else {
            dataCmd = new byte[4 + 1];
            dataCmd[4] = 0x00;// no data sent
        }

        dataCmd[0] = cla;
        dataCmd[1] = (byte) 0x20;
        dataCmd[2] = pn;
        dataCmd[3] = pv;

        return transceive("Verify ", dataCmd);
    }


}
