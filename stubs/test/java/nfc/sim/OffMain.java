package nfc.sim;

import nfc.core.ReaderException;

/**
 * Test helper (not app code): tag I/O without a result, run off the main thread through
 * FakeTags.offMain.
 */
public final class OffMain {
    public interface Step {
        void run() throws Exception;
    }

    private OffMain() {
    }

    public static void run(Step io) throws Exception {
        FakeTags.offMain(() -> {
            io.run();
            return null;
        });
    }

    /** The error code of the ReaderException the step throws, or null when it throws none. */
    public static ReaderException.ErrorCode failure(Step io) throws Exception {
        try {
            run(io);
            return null;
        } catch (ReaderException e) {
            return e.getErrorCode();
        }
    }
}
