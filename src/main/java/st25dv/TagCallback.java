/*
 * Register listener that keeps only a final reference to the tag it was created for.
 */
package st25dv;

import nfc.core.Register;

public final class TagCallback implements Register.Listener {

    public final St25dvPwmTag tag;

    public TagCallback(St25dvPwmTag tag) {
        this.tag = tag;
    }
}
