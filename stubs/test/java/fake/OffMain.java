package fake;

import nfc.core.ReaderException;

import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

/**
 * Test helper (not app code): runs tag I/O on a background thread, as the app's transports
 * require, with a time limit, and rethrows what it threw.
 */
public final class OffMain {
    public interface Step {
        void run() throws Exception;
    }

    private OffMain() {
    }

    public static <T> T call(Callable<T> io) throws Exception {
        ExecutorService executor = Executors.newSingleThreadExecutor();
        try {
            return executor.submit(io).get(10, TimeUnit.SECONDS);
        } catch (ExecutionException e) {
            if (e.getCause() instanceof Error)
                throw (Error) e.getCause();
            throw (Exception) e.getCause();
        } finally {
            executor.shutdownNow();
        }
    }

    public static void run(Step io) throws Exception {
        call(() -> {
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
