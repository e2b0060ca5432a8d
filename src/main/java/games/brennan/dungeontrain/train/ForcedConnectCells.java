package games.brennan.dungeontrain.train;

import dev.ryanhcode.sable.sublevel.ServerSubLevel;

import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.core.BlockPos;

/**
 * Plain version of the mod's train: the cells of each carriage whose connecting blocks (panes,
 * fences, walls) a carriage template forces to join across cell borders. A block changed in
 * such a cell is the player's own, so the forcing ends there. The plain train's floors force
 * no cells.
 */
public final class ForcedConnectCells {

    private static final Map<UUID, Set<BlockPos>> FORCED = new ConcurrentHashMap<>();

    private ForcedConnectCells() {}

    public static void onBlockChanged(ServerSubLevel sub, int x, int y, int z, boolean blockChanged) {
        Set<BlockPos> forced = FORCED.get(sub.getUniqueId());
        if (blockChanged && forced != null) forced.remove(new BlockPos(x, y, z));
    }
}
