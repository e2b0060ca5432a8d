// Stand-in for Minecraft's Util: the shared pool for blocking IO, and the platform's open-URI call, which here prints
// the link instead of opening a browser.
package net.minecraft;

import java.net.URI;
import java.util.ArrayList;
import java.util.List;

public final class Util {
    private static final OS PLATFORM = new OS();
    private static final java.util.concurrent.ExecutorService IO = java.util.concurrent.Executors.newCachedThreadPool(r -> {
        Thread t = new Thread(r, "IO-Worker");
        t.setDaemon(true);
        return t;
    });

    private Util() {}

    public static OS getPlatform() { return PLATFORM; }

    public static java.util.concurrent.ExecutorService ioPool() { return IO; }

    public static final class OS {
        private final List<URI> opened = new ArrayList<>();

        public void openUri(URI uri) {
            opened.add(uri);
            System.out.println("[open] " + uri);
        }

        /** The links opened so far, in order. */
        public List<URI> opened() { return opened; }
    }
}
