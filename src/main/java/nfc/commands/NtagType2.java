package nfc.commands;

import nfc.core.CardTransceiver;

public class NtagType2 extends Type2Commands {

    /**
     * NTag constructor for initialize parameters
     *
     * @param transceiver transceiver used to make card interaction
     */
    public NtagType2(CardTransceiver transceiver) {
        super(transceiver);
    }

}
