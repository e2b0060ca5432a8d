package games.brennan.dungeontrain.train;

import dev.ryanhcode.sable.sublevel.ServerSubLevel;

import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.core.BlockPos;

/**
 * Plain version of the mod's train: the carriage blocks that players placed, by sub-level and
 * plot cell. A block placed after the carriage was stamped counts; breaking it forgets it. The
 * cells changed either way are kept with the group when it leaves the level.
 */
public final class PlayerPlacedTrainBlocks {

    private static final Map<UUID, Set<BlockPos>> PLACED = new ConcurrentHashMap<>();

    /** Every cell whose block changed since its carriage was stamped: placed or broken. */
    private static final Map<UUID, Set<BlockPos>> EDITED = new ConcurrentHashMap<>();

    private PlayerPlacedTrainBlocks() {}

    /** A carriage cell changed; {@code blockChanged} is false when only its state did. */
    public static void onBlockChanged(ServerSubLevel sub, int x, int y, int z, boolean blockChanged) {
        if (!blockChanged) return;
        BlockPos pos = new BlockPos(x, y, z);
        EDITED.computeIfAbsent(sub.getUniqueId(), id -> ConcurrentHashMap.newKeySet()).add(pos);
        Set<BlockPos> placed = PLACED.computeIfAbsent(sub.getUniqueId(), id -> ConcurrentHashMap.newKeySet());
        if (sub.getPlot().getBlockState(pos).isAir()) placed.remove(pos);
        else placed.add(pos);
    }

    /** The plot cells of the sub-level whose block was placed or broken since it was stamped. */
    public static Set<BlockPos> edited(UUID subLevelId) {
        return Set.copyOf(EDITED.getOrDefault(subLevelId, Set.of()));
    }

    public static boolean isPlayerPlaced(ServerSubLevel sub, BlockPos plotPos) {
        return PLACED.getOrDefault(sub.getUniqueId(), Set.of()).contains(plotPos);
    }
}
