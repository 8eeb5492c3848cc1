package nfc.commands;

import c3.CardTransceiver;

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
