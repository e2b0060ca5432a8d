package games.brennan.dungeontrain.train;

/**
 * Marks the blocks written while it runs as the mod's own stamping, so that handlers of block changes (the
 * player-placed-block tracking) leave them alone.
 */
public final class CarriageStampGuard {
    private static final ThreadLocal<Boolean> STAMPING = ThreadLocal.withInitial(() -> false);

    private CarriageStampGuard() {}

    public static void run(Runnable writes) {
        boolean outer = STAMPING.get();
        STAMPING.set(true);
        try {
            writes.run();
        } finally {
            STAMPING.set(outer);
        }
    }

    public static boolean isStamping() {
        return STAMPING.get();
    }
}
