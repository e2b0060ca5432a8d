package games.brennan.dungeontrain.train;

import java.util.function.BooleanSupplier;

/**
 * Marks, per thread, the window in which a mob is breaking blocks, so it can be told apart from
 * other block breaks.
 */
public final class MobBreakContext {

    private static final ThreadLocal<Boolean> ACTIVE = ThreadLocal.withInitial(() -> Boolean.FALSE);

    private MobBreakContext() {}

    /** Whether a mob is currently breaking blocks on this thread. */
    public static boolean isActive() {
        return ACTIVE.get();
    }

    /**
     * Runs {@code breakAction} with the mob-break flag set, clearing it afterwards — even if the
     * action throws.
     *
     * @return the action's result
     */
    public static boolean run(java.util.function.BooleanSupplier breakAction) {
        ACTIVE.set(Boolean.TRUE);
        try {
            return breakAction.getAsBoolean();
        } finally {
            ACTIVE.set(Boolean.FALSE);
        }
    }
}
