package games.brennan.dungeontrain.util;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.slf4j.Logger;

/** Perf lines logged off the render thread, so a slow log never costs a frame. */
public final class AsyncPerfLog {

    private static final ExecutorService LOG = Executors.newSingleThreadExecutor(r -> {
        Thread t = new Thread(r, "DungeonTrain perf log");
        t.setDaemon(true);
        return t;
    });

    private AsyncPerfLog() {}

    public static void debug(Logger logger, String line) {
        if (logger.isDebugEnabled()) LOG.execute(() -> logger.debug(line));
    }
}
