package games.brennan.dungeontrain.compat;

import games.brennan.dungeontrain.editor.TestCopyMobs;
import games.brennan.dungeontrain.ship.PlotWorldPositions;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

/**
 * Position helpers for creaking hearts on carriages: translate a plot-local point or block into the live
 * world.
 *
 * <p>Delegates to {@link games.brennan.dungeontrain.ship.PlotWorldPositions}.
 */
public final class CreakingHeartPositions {

    private CreakingHeartPositions() {}

    /**
     * Where a point offset from {@code pos} is in the live world.
     */
    public static Vec3 worldPoint(Level heartLevel, BlockPos pos, double x, double y, double z) {
        return PlotWorldPositions.worldPoint(heartLevel, pos, x, y, z);
    }

    /**
     * The world centre of the block at {@code pos}.
     */
    public static Vec3 worldCenter(Level heartLevel, BlockPos pos) {
        return PlotWorldPositions.worldCenter(heartLevel, pos);
    }

    /**
     * The world block containing {@code pos}.
     */
    public static BlockPos worldBlock(Level heartLevel, BlockPos pos) {
        return PlotWorldPositions.worldBlock(heartLevel, pos);
    }

    /**
     * Whether the heart may spawn a copy here: the rule answers outright unless it forbids spawning,
     * and only then may the test copy vouch for the place anyway.
     */
    public static boolean spawningAllowed(
        Level level,
        BlockPos cube,
        boolean doMobSpawning
    ) {
        if (doMobSpawning) {
            return true;
        }
        return allowsSpawning(
            doMobSpawning,
            level instanceof ServerLevel serverLevel
                && TestCopyMobs.isInTestCopy(serverLevel, cube)
        );
    }

    /**
     * The verdict behind {@link #spawningAllowed}, with its facts passed in. Only forbidden spawning is
     * overridable: the rule otherwise owns the answer.
     */
    public static boolean allowsSpawning(boolean doMobSpawning, boolean inTestCopy) {
        return doMobSpawning || inTestCopy;
    }
}
