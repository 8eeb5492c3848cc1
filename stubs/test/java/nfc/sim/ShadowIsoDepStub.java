package nfc.sim;

import android.nfc.tech.IsoDep;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowBasicTagTechnology;

import java.io.IOException;

/**
 * Test stand-in (not app code): Robolectric shadow of IsoDep that hands each frame to the
 * simulated tag registered in FakeTags under the Tag's id. Use with
 * @Config(shadows = ShadowIsoDepStub.class), which replaces Robolectric's own ShadowIsoDep.
 */
@Implements(IsoDep.class)
public class ShadowIsoDepStub extends ShadowBasicTagTechnology {
    @RealObject
    private IsoDep real;

    @Implementation
    protected byte[] transceive(byte[] data) throws IOException {
        return FakeTags.transceive(real, isConnected(), data);
    }

    @Implementation
    protected int getMaxTransceiveLength() {
        return 261;
    }
}
