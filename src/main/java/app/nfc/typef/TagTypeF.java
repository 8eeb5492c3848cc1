package app.nfc.typef;

import nfc.core.CardTransceiver;
import nfc.core.NfcTag;

/**
 * The model of a Type F (FeliCa) tag. The app only tells it apart from the other tag models and
 * stops its work (stopTask, from NfcTag); no product is built on it.
 */
public abstract class TagTypeF extends NfcTag {

    public TagTypeF(CardTransceiver transceiver) {
        super(transceiver);
    }
}
