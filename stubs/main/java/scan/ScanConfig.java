// Stand-in for the QR scanner library's configuration object (no registry here serves the
// library): the scanner activity receives it as the extra "zxingConfig". Only the member the app
// calls is here.
package scan;

import java.io.Serializable;

public class ScanConfig implements Serializable {

    private boolean optionEnabled = true;

    /** Whether the scanner shows its option bar (album, flash light). */
    public void setOptionEnabled(boolean optionEnabled) {
        this.optionEnabled = optionEnabled;
    }
}
