package games.brennan.dungeontrain.client.wind;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.core.BlockPos;

/** Where wind visuals are sheltered: inside a block or under a roof. */
final class WindVisualShelter {

    /** Blocks overhead that still shelter a spot. */
    static final int ROOF_REACH = 8;

    private WindVisualShelter() {}

    static boolean sheltered(ClientLevel level, double x, double y, double z) {
        BlockPos pos = BlockPos.containing(x, y, z);
        for (int dy = 0; dy <= ROOF_REACH; dy++) {
            if (!level.getBlockState(pos.offset(0, dy, 0)).isAir()) return true;
        }
        return false;
    }

    /**
     * Ticks a streak spawned at {@code (x, y, z)} stays in the open as it travels with its own
     * velocity plus the train's, up to {@code lifetime}; 0 when it starts sheltered.
     */
    static int openTicks(ClientLevel level, double x, double y, double z, double relVx, double relVz,
                         double trainVx, double trainVz, int lifetime) {
        double vx = relVx + trainVx, vz = relVz + trainVz;
        for (int t = 0; t < lifetime; t++) {
            if (sheltered(level, x + vx * t, y, z + vz * t)) return t;
        }
        return lifetime;
    }
}
