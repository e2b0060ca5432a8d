package games.brennan.dungeontrain.difficulty;

import java.util.List;
import java.util.function.DoubleSupplier;

public final class ToolTiers {

    /** Level at which the first tool tier unlocks. */
    public static final int TOOL_START_LEVEL = 50;

    /** Chance for a tier at its unlock level. */
    static final double START_CHANCE = 0.02;

    /** Chance for a tier {@link #ANCHOR_SPAN} levels after its unlock level. */
    static final double ANCHOR_CHANCE = 0.2;

    /** Levels for a tier's chance to rise from {@link #START_CHANCE} to {@link #ANCHOR_CHANCE}. */
    static final int ANCHOR_SPAN = 100;

    /** Per-level rate so a tier reaches {@link #ANCHOR_CHANCE} after {@link #ANCHOR_SPAN} levels. */
    private static final double DECAY = Math.log((1.0 - START_CHANCE) / (1.0 - ANCHOR_CHANCE)) / ANCHOR_SPAN;

    /** Unlock level of each tier, T1 first. */
    static final int[] TIER_LEVELS = {50, 100, 150, 200};

    /** Highest tier index. */
    public static final int MAX_TIER = 4;

    /** Returned when no tier applies. */
    public static final int NO_TIER = 0;

    private ToolTiers() {}

    /**
     * Chance for this tier at the given level. A tier only exists at or above its unlock level,
     * where its chance starts at {@link #START_CHANCE} and rises toward 1 as the level grows.
     */
    public static double tierChance(int tier, int level) {
        if (tier < 1 || tier > TIER_LEVELS.length) return 0.0;
        int unlock = TIER_LEVELS[tier - 1];
        if (level < unlock) return 0.0;
        return 1.0 - (1.0 - START_CHANCE) * Math.exp(-DECAY * (level - unlock));
    }

    /** Chance that any tier applies at the given level: one minus the chance that all tiers miss. */
    public static double toolChance(int level) {
        double none = 1.0;
        for (int tier = 1; tier <= TIER_LEVELS.length; tier++) {
            none *= 1.0 - tierChance(tier, level);
        }
        return 1.0 - none;
    }

    /**
     * Rolls a tier, trying from the highest tier unlocked at the level downward, with a fresh
     * roll for each tier, until one passes.
     * @return the tier rolled (1..{@link #MAX_TIER}), or {@link #NO_TIER} for none.
     */
    public static int rollTier(int level, DoubleSupplier roll) {
        for (int tier = breakTier(level); tier >= 1; tier--) {
            if (roll.getAsDouble() < tierChance(tier, level)) return tier;
        }
        return NO_TIER;
    }

    /**
     * The highest tier whose unlock level the level has reached, or {@link #NO_TIER} below
     * {@link #TOOL_START_LEVEL}.
     */
    public static int breakTier(int level) {
        int tier = NO_TIER;
        for (int i = 0; i < TIER_LEVELS.length; i++) {
            if (level >= TIER_LEVELS[i]) tier = i + 1;
        }
        return tier;
    }

    /**
     * Whether a block may be broken at this tier; each higher tier allows more. Floor blocks
     * never break at any tier.
     *
     * @param playerPlaced whether a player placed the block.
     * @param correctTool  whether the tool used is the correct one for the block.
     * @param floor        whether the block is part of the floor.
     */
    public static boolean mayBreak(int tier, boolean playerPlaced, boolean correctTool, boolean floor) {
        if (floor) return false;
        return switch (tier) {
            case 1 -> playerPlaced && correctTool;
            case 2 -> playerPlaced;
            case 3 -> playerPlaced || correctTool;
            case 4 -> true;
            default -> false;
        };
    }

    /** The procedural tool pool for the level. */
    static List<DifficultyTier.WeightedItem> toolPool(int level) {
        return ProceduralTiers.toolPool(level);
    }
}
