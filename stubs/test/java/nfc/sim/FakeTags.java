package nfc.sim;

import android.nfc.Tag;
import android.nfc.tech.NfcV;
import android.nfc.tech.TagTechnology;
import android.os.Bundle;

import nfc.core.ByteUtils;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Test stand-in (not product code): the simulated tags in the field, by Android tag id. The
 * Robolectric shadows of android.nfc.tech (ShadowNfcVStub) hand every frame to the device
 * registered under the id of the Tag they were made from.
 */
public final class FakeTags {

    /** A simulated tag: answers one raw frame. IOException is "no answer" (tag lost). */
    public interface Device {
        byte[] transceive(byte[] frame) throws IOException;
    }

    private static final Map<String, Device> DEVICES = new HashMap<>();

    private FakeTags() {
    }

    public static synchronized void register(byte[] androidId, Device device) {
        DEVICES.put(ByteUtils.toHexString(androidId), device);
    }

    /**
     * A shadow's transceive: the frame's answer from the device registered under the id of the
     * technology's Tag; no device answers with TagLost. The technology must be connected.
     */
    public static byte[] transceive(TagTechnology technology, boolean connected, byte[] frame) throws IOException {
        if (!connected) {
            throw new IllegalStateException("Call connect() first!");
        }
        byte[] androidId = technology.getTag().getId();
        Device device;
        synchronized (FakeTags.class) {
            device = DEVICES.get(ByteUtils.toHexString(androidId));
        }
        if (device == null) {
            throw new android.nfc.TagLostException("Tag was lost.");
        }
        return device.transceive(frame);
    }

    /**
     * Registers an ISO15693 tag and makes the android.nfc.Tag a phone would hand over for it
     * (tech NfcV, id = UID least significant byte first). Needs ShadowNfcVStub.
     */
    public static Tag nfcVTag(FakeIso15693Tag device) {
        byte[] id = device.androidId();
        register(id, device);
        Bundle extras = new Bundle();
        extras.putByte(NfcV.EXTRA_RESP_FLAGS, (byte) 0);
        extras.putByte(NfcV.EXTRA_DSFID, device.dsfid);
        return Tag.createMockTag(id, new int[]{TagTechnology.NFC_V}, new Bundle[]{extras}, 1L);
    }

    /** Test data: n bytes counting up from first. */
    public static byte[] bytes(int n, int first) {
        byte[] b = new byte[n];
        for (int i = 0; i < n; i++) {
            b[i] = (byte) (first + i);
        }
        return b;
    }

    /** Runs tag I/O off the main thread (tag I/O refuses it) and returns its result or throws its exception. */
    public static <T> T offMain(Callable<T> work) throws Exception {
        ExecutorService executor = Executors.newSingleThreadExecutor();
        try {
            return executor.submit(work).get();
        } catch (ExecutionException e) {
            if (e.getCause() instanceof Exception) {
                throw (Exception) e.getCause();
            }
            throw e;
        } finally {
            executor.shutdown();
        }
    }
}
