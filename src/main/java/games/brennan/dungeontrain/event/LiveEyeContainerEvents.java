package games.brennan.dungeontrain.event;

import java.util.Map;
import java.util.Optional;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.Container;

/**
 * The server's side of a player looking at a container or decorated pot (told by Jade): the
 * container each player looked at last, before opening it.
 */
public final class LiveEyeContainerEvents {

    private static final Map<UUID, BlockPos> SEEN = new ConcurrentHashMap<>();

    private LiveEyeContainerEvents() {
    }

    /**
     * Notes that {@code player} sees the container at {@code pos} and settles its Live Eye loot for them;
     * a block that holds no items is ignored.
     */
    public static void see(ServerPlayer player, ServerLevel level, BlockPos pos) {
        if (!(level.getBlockEntity(pos) instanceof Container container)) return;
        SEEN.put(player.getUUID(), pos);
        LiveEyeLootResolver.resolveContainer(player, container);
    }

    public static Optional<BlockPos> lastSeen(ServerPlayer player) {
        return Optional.ofNullable(SEEN.get(player.getUUID()));
    }
}
