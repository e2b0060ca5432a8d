package games.brennan.dungeontrain.portal;

import com.mojang.logging.LogUtils;

import games.brennan.dungeontrain.ship.sable.SableEntityCarry;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;

import org.slf4j.Logger;

/**
 * Holds a train that just delivered a player across a portal against leaving again early,
 * for a short settle window.
 *
 * <h3>Release rules</h3>
 * <ul>
 *   <li><b>The player is gone or removed</b> — release immediately.</li>
 *   <li><b>The player is being carried</b> — release immediately, and say why in the
 *       log.</li>
 *   <li><b>The window expires</b> — release.</li>
 *   <li><b>The player is on another level</b> — the hold is kept, but the train is not
 *       held for this level.</li>
 * </ul>
 */
public final class PortalArrivalHold {

    private static final Logger LOGGER = LogUtils.getLogger();

    /** How long a delivery holds its train: 100 ticks, five seconds at 20 ticks a second. */
    static final long HOLD_TICKS = 100L;

    /**
     * One pending hold, keyed by the delivered player's uuid. The name is kept only for
     * the log line when the hold is released.
     */
    private record Hold(UUID trainId, String playerName, long since, long until) {}

    private static final Map<UUID, Hold> HOLDS = new HashMap<>();

    private PortalArrivalHold() {}

    /**
     * Note that {@code player} has just been delivered across a portal onto {@code trainId}.
     */
    public static void noteArrival(ServerPlayer player, UUID trainId, long now) {
        if (trainId == null) {
            return;
        }
        HOLDS.put(player.getUUID(), new Hold(trainId, player.getName().getString(),
            now, now + HOLD_TICKS));
    }

    /**
     * The trains that should not leave this tick, applying every release rule on the way.
     *
     * @param level   the level being ticked (to tell "on another level" from "gone")
     * @param players that level's players, for the gone / carried checks
     */
    public static Set<UUID> heldTrains(ServerLevel level, List<ServerPlayer> players, long now) {
        if (HOLDS.isEmpty()) {
            return Set.of();
        }
        Map<UUID, ServerPlayer> byId = new HashMap<>(players.size());
        for (ServerPlayer p : players) {
            byId.put(p.getUUID(), p);
        }
        Set<UUID> held = new HashSet<>();
        var it = HOLDS.entrySet().iterator();
        while (it.hasNext()) {
            var entry = it.next();
            Hold h = entry.getValue();
            ServerPlayer player = byId.get(entry.getKey());
            if (player == null) {
                // Not on this level: either gone, or on another level.
                if (!onAnotherLevel(level, entry.getKey())) {
                    release(it, h, now, "gone");
                    continue;
                }
                continue; // on another level — keep the hold, but don't hold this train here
            }
            boolean alive = player.isAlive() && !player.isRemoved();
            boolean carried = alive && SableEntityCarry.carrier(player) != null;
            if (keep(carried, alive, now, h.until())) {
                held.add(h.trainId());
                continue;
            }
            release(it, h, now, carried ? "carried" : alive ? "timeout" : "gone");
        }
        return held;
    }

    /**
     * The hold predicate, split out to keep it testable without a live server. A hold
     * survives only while the player is present and not carried and the window is open.
     */
    static boolean keep(boolean carried, boolean alive, long now, long until) {
        return alive && !carried && now < until;
    }

    /** Drop all holds. */
    public static void clear() {
        HOLDS.clear();
    }

    /**
     * {@code true} when the player is online on a level other than {@code level}. When
     * the server cannot find her at all this is {@code false}: she is gone.
     */
    private static boolean onAnotherLevel(ServerLevel level, UUID playerId) {
        ServerPlayer p = level.getServer().getPlayerList().getPlayer(playerId);
        return p != null && p.level() != level;
    }

    private static void release(
        Iterator<Map.Entry<UUID, Hold>> it, Hold h, long now, String why) {
        it.remove();
        LOGGER.info("[DungeonTrain] Portal arrival hold released: player={} train={} after "
            + "{} ticks ({})", h.playerName(), h.trainId(), now - h.since(), why);
    }
}
