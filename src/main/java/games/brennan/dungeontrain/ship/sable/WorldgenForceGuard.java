package games.brennan.dungeontrain.ship.sable;

/**
 * Plain version of the mod's train: marks the stretch in which the mod forces blocks into place
 * itself (a carriage being stamped), when Sable's per-block bookkeeping and the edit trackers
 * must stand aside.
 */
public final class WorldgenForceGuard {

    private static final ThreadLocal<Boolean> ACTIVE = ThreadLocal.withInitial(() -> false);

    private WorldgenForceGuard() {}

    public static boolean isActive() {
        return ACTIVE.get();
    }

    /** Runs {@code placement} with the guard up. */
    public static void run(Runnable placement) {
        boolean outer = ACTIVE.get();
        ACTIVE.set(true);
        try {
            placement.run();
        } finally {
            ACTIVE.set(outer);
        }
    }
}
