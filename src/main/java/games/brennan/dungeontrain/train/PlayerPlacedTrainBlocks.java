package games.brennan.dungeontrain.train;

import dev.ryanhcode.sable.sublevel.ServerSubLevel;

import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.core.BlockPos;

/**
 * Plain version of the mod's train: the carriage blocks that players placed, by sub-level and
 * plot cell. A block placed after the carriage was stamped counts; breaking it forgets it.
 */
public final class PlayerPlacedTrainBlocks {

    private static final Map<UUID, Set<BlockPos>> PLACED = new ConcurrentHashMap<>();

    private PlayerPlacedTrainBlocks() {}

    /** A carriage cell changed; {@code blockChanged} is false when only its state did. */
    public static void onBlockChanged(ServerSubLevel sub, int x, int y, int z, boolean blockChanged) {
        if (!blockChanged) return;
        BlockPos pos = new BlockPos(x, y, z);
        Set<BlockPos> placed = PLACED.computeIfAbsent(sub.getUniqueId(), id -> ConcurrentHashMap.newKeySet());
        if (sub.getPlot().getBlockState(pos).isAir()) placed.remove(pos);
        else placed.add(pos);
    }

    public static boolean isPlayerPlaced(ServerSubLevel sub, BlockPos plotPos) {
        return PLACED.getOrDefault(sub.getUniqueId(), Set.of()).contains(plotPos);
    }
}
