/*
 * Same register and area layout as the base tag, but named ST25DV02K-W1, with variant set to 1
 * after the base constructor.
 */
package st25dv;

import nfc.core.CardTransceiver;
import nfc.core.ReaderException;

public class Tag02kW1 extends St25dvPwmTag {

    public Tag02kW1(CardTransceiver reader, byte[] uid) throws ReaderException {
        super(reader, uid);
        name = "ST25DV02K-W1";
        variant = 1;
    }
}
