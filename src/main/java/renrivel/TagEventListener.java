package renrivel;

import nfc.core.Register;

/**
 * Register listener that only keeps the tag it was attached for.
 */
public final class TagEventListener implements Register.Listener {
    public final RENRIVELTag tag;

    public TagEventListener(RENRIVELTag tag) {
        this.tag = tag;
    }
}
