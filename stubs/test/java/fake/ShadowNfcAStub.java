package fake;

import android.nfc.Tag;
import android.nfc.TagLostException;
import android.nfc.tech.NfcA;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowBasicTagTechnology;

import java.io.IOException;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

/**
 * Test stand-in (not app code): Robolectric shadow of NfcA that hands each frame to the
 * FakeType2Tag attached to the tag's id. Use with @Config(shadows = ShadowNfcAStub.class).
 */
@Implements(NfcA.class)
public class ShadowNfcAStub extends ShadowBasicTagTechnology {
    private static final Map<String, FakeType2Tag> TAGS = new HashMap<>();

    @RealObject
    private NfcA real;

    public static void attach(Tag tag, FakeType2Tag device) {
        TAGS.put(Arrays.toString(tag.getId()), device);
    }

    @Implementation
    protected byte[] transceive(byte[] data) throws IOException {
        if (!isConnected())
            throw new IllegalStateException("Call connect() first!");
        FakeType2Tag device = TAGS.get(Arrays.toString(real.getTag().getId()));
        if (device == null)
            throw new TagLostException();
        return device.transceive(data);
    }

    @Implementation
    protected int getMaxTransceiveLength() {
        return 253;
    }

    @Implementation
    protected void setTimeout(int timeout) {
    }
}
