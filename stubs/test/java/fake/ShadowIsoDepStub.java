package fake;

import android.nfc.Tag;
import android.nfc.TagLostException;
import android.nfc.tech.IsoDep;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowBasicTagTechnology;

import java.io.IOException;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

/**
 * Test stand-in (not app code): Robolectric shadow of IsoDep that hands each frame to the
 * FakeType4Tag attached to the tag's id. Use with @Config(shadows = ShadowIsoDepStub.class), which
 * replaces Robolectric's own ShadowIsoDep.
 */
@Implements(IsoDep.class)
public class ShadowIsoDepStub extends ShadowBasicTagTechnology {
    private static final Map<String, FakeType4Tag> TAGS = new HashMap<>();

    @RealObject
    private IsoDep real;

    public static void attach(Tag tag, FakeType4Tag device) {
        TAGS.put(Arrays.toString(tag.getId()), device);
    }

    @Implementation
    protected byte[] transceive(byte[] data) throws IOException {
        if (!isConnected())
            throw new IllegalStateException("Call connect() first!");
        FakeType4Tag device = TAGS.get(Arrays.toString(real.getTag().getId()));
        if (device == null)
            throw new TagLostException();
        return device.transceive(data);
    }

    @Implementation
    protected int getMaxTransceiveLength() {
        return 261;
    }

    @Implementation
    protected void setTimeout(int timeout) {
    }
}
