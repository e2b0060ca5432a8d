package games.brennan.dungeontrain.client.live;

/** A close call of this player reached the stream: for a while, a viewer's gift reads as the close call's. */
public final class LiveCloseCallWatch {

    private static long untilMs;

    private LiveCloseCallWatch() {}

    /** The server says the stream was told; viewers may gift for {@code ticks}. */
    public static void start(int ticks) {
        // 50 ms per tick: 100 ticks give 5 s. Wall-clock time keeps running while the game is
        // paused.
        untilMs = System.currentTimeMillis() + ticks * 50L;
    }

    public static boolean watching() {
        return System.currentTimeMillis() < untilMs;
    }
}
