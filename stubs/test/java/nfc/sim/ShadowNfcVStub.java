package nfc.sim;

import android.nfc.tech.NfcV;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowBasicTagTechnology;

import java.io.IOException;

/**
 * Test stand-in (not product code): Robolectric shadow of android.nfc.tech.NfcV that sends each
 * frame to the simulated tag registered in FakeTags under the Tag's id. Use with
 * {@code @Config(shadows = ShadowNfcVStub.class)}.
 */
@Implements(NfcV.class)
public class ShadowNfcVStub extends ShadowBasicTagTechnology {

    /** What Android's NfcV reports on common phones. */
    public static final int MAX_TRANSCEIVE_LENGTH = 253;

    @RealObject
    private NfcV realNfcV;

    @Implementation
    protected byte[] transceive(byte[] data) throws IOException {
        return FakeTags.transceive(realNfcV, isConnected(), data);
    }

    @Implementation
    protected int getMaxTransceiveLength() {
        return MAX_TRANSCEIVE_LENGTH;
    }
}
