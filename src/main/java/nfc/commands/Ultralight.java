package nfc.commands;

import nfc.core.CardTransceiver;

/**
 * Usages of ISO 14443A Ultralight compatible tags.
 */
public class Ultralight extends Type2Commands {

    /**
     * Ultralight constructor for initialize parameters
     *
     * @param transceiver transceiver used to make card interaction
     */
    public Ultralight(CardTransceiver transceiver) {
        super(transceiver);
    }

}
