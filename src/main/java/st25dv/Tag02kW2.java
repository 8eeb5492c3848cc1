/*
 * Same register and area layout as the base tag, named ST25DV02K-W2, with variant set explicitly
 * to 2 after construction.
 */
package st25dv;

import nfc.core.CardTransceiver;
import nfc.core.ReaderException;

public class Tag02kW2 extends St25dvPwmTag {

    public Tag02kW2(CardTransceiver reader, byte[] uid) throws ReaderException {
        super(reader, uid);
        name = "ST25DV02K-W2";
        variant = 2;
    }
}
