package games.brennan.dungeontrain.event;

import com.mojang.logging.LogUtils;

import java.util.Map;
import java.util.Optional;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.Container;

import org.slf4j.Logger;

/**
 * The server's side of a player looking at a container or decorated pot (told by Jade): the container
 * each player last looked at, before opening it, where the live-eye loot in it is settled.
 */
public final class LiveEyeContainerEvents {

    private static final Logger LOGGER = LogUtils.getLogger();

    private static final Map<UUID, BlockPos> SEEN = new ConcurrentHashMap<>();

    private LiveEyeContainerEvents() {
    }

    /** Notes that {@code player} sees the container at {@code pos}; a block that holds no items is ignored. */
    public static void see(ServerPlayer player, ServerLevel level, BlockPos pos) {
        if (!(level.getBlockEntity(pos) instanceof Container)) return;
        if (!pos.equals(SEEN.put(player.getUUID(), pos))) {
            LOGGER.debug("[DungeonTrain] {} sees the container at {}", player.getScoreboardName(), pos);
        }
    }

    /** The container {@code player} looked at last. */
    public static Optional<BlockPos> lastSeen(ServerPlayer player) {
        return Optional.ofNullable(SEEN.get(player.getUUID()));
    }
}
