package app.nfc2;

import android.os.AsyncTask;
import android.util.Log;

import java.nio.ByteBuffer;

import nfc.core.NfcTag;
import nfc.core.ReaderException;

/**
 * Reads bytes of a tag off the main thread and hands them to the callback on the main thread.
 * execute(size, offset, ...) reads size bytes from offset (0 when not given); further values are
 * not used. The callback gets null when the read fails.
 */
public class NfcReadTask extends AsyncTask<Integer, Void, ByteBuffer> {

    private static final String TAG = "NfcReadTask";

    public interface ReadCallback {
        void onDataReady(ByteBuffer buffer);
    }

    private final NfcTag tag;
    private final ReadCallback callback;

    public NfcReadTask(NfcTag tag, ReadCallback callback) {
        this.tag = tag;
        this.callback = callback;
    }

    @Override
    protected ByteBuffer doInBackground(Integer... args) {
        int size = args[0];
        int offset = args.length > 1 ? args[1] : 0;
        if (tag == null) {
            return null;
        }
        try {
            return ByteBuffer.wrap(tag.readBytes(offset, size));
        } catch (ReaderException e) {
            Log.w(TAG, "Tag read failed", e);
            return null;
        }
    }

    @Override
    protected void onPostExecute(ByteBuffer buffer) {
        callback.onDataReady(buffer);
    }
}
