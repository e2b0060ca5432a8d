package games.brennan.dungeontrain.train;

import games.brennan.dungeontrain.ship.sable.WorldgenForceGuard;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.block.Blocks;

/**
 * Plain version of the mod's train: stamps a carriage group into its plot. A group is a back
 * pad, its carriages and a front pad in a row along +X; the pads of two neighbouring groups
 * make the flatbed between them. Every cell gets just its floor.
 */
public final class CarriagePlacer {

    private CarriagePlacer() {}

    /** The length of the half of a flatbed that each group carries at either end. */
    public static int halfPadLen(CarriageDims dims) {
        return dims.length() / 2;
    }

    /** The length of a whole group's plot: both pads and its carriages. */
    public static int groupLength(CarriageDims dims, int groupSize) {
        return 2 * halfPadLen(dims) + groupSize * dims.length();
    }

    /** Lays the group's floor from {@code origin}, as train placement and not as an edit. */
    public static void placeGroup(ServerLevel level, BlockPos origin, CarriageDims dims, int groupSize) {
        int length = groupLength(dims, groupSize);
        WorldgenForceGuard.run(() -> {
            for (int x = 0; x < length; x++) {
                for (int z = 0; z < dims.width(); z++) {
                    level.setBlock(origin.offset(x, 0, z), Blocks.STONE.defaultBlockState(), 3);
                }
            }
        });
    }
}
