package renrivel;

import nfc.Register;

public final class TagEventListener implements Register.RegisterListener {
    public final RENRIVELTag tag;

    public TagEventListener(RENRIVELTag tag) {
        this.tag = tag;
    }
}
