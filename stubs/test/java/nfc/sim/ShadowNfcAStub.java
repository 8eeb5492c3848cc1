package nfc.sim;

import android.nfc.tech.NfcA;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowBasicTagTechnology;

import java.io.IOException;

/**
 * Test stand-in (not app code): Robolectric shadow of NfcA that hands each frame to the
 * simulated tag registered in FakeTags under the Tag's id. Use with @Config(shadows = ShadowNfcAStub.class).
 */
@Implements(NfcA.class)
public class ShadowNfcAStub extends ShadowBasicTagTechnology {
    @RealObject
    private NfcA real;

    @Implementation
    protected byte[] transceive(byte[] data) throws IOException {
        return FakeTags.transceive(real, isConnected(), data);
    }

    @Implementation
    protected int getMaxTransceiveLength() {
        return 253;
    }
}
