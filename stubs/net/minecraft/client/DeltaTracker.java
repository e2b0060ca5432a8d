// Stand-in for Minecraft's DeltaTracker: the partial tick between game ticks (the launcher draws on tick boundaries).
package net.minecraft.client;

public final class DeltaTracker {
    /**
     * Always 0 here; in the game this runs from 0 to 1 between ticks.
     */
    public float getGameTimeDeltaPartialTick(boolean ignoreFreeze) { return 0f; }
}
