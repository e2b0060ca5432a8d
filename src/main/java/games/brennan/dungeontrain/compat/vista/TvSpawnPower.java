package games.brennan.dungeontrain.compat.vista;

import com.mojang.logging.LogUtils;

import games.brennan.dungeontrain.player.ServerLiveStatus;

import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.mehvahdjukaar.vista.common.connection.IConnectedBlock;
import net.mehvahdjukaar.vista.common.tv.PowerState;
import net.mehvahdjukaar.vista.common.tv.TVBlock;
import net.mehvahdjukaar.vista.common.tv.TVBlockEntity;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Vec3i;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.server.ServerStoppedEvent;

import org.slf4j.Logger;

/**
 * Spawn-time TV power/stream randomization for carriages. A fraction of the
 * template's screens switch ON after the blocks land; when the second stream
 * is live ({@link ServerLiveStatus}), a share of THOSE get a second-stream
 * live cassette. Rolls are per master screen keyed by {@code seed},
 * {@code carriageIndex} and the screen's relative pos, so the same carriage
 * re-stamps identically. Any failure logs and leaves the screens off.
 *
 * <p><strong>Multiplayer veto:</strong> any connected player who opted out
 * vetoes power-on for everyone.
 */
@EventBusSubscriber(modid = "dungeontrain")
public final class TvSpawnPower {

    private static final Logger LOGGER = LogUtils.getLogger();

    /** Chance an authored-OFF screen is switched on. */
    static final double SPAWN_ON_CHANCE = 0.25;
    /** Share of switched-on screens that, with stream 2 live, tune stream 2. */
    static final double SECOND_STREAM_SHARE = 0.5;

    /** Per-roll salt constants so the two rolls never correlate. */
    private static final long SALT_EMPLACE = 0x745653504F574552L; // "tVSPOWER"
    private static final long SALT_LIVE = 0x7456534348414E32L;

    /** Players who opted out of spawn-time TV power-on. */
    private static final Set<UUID> OPTED_OUT = ConcurrentHashMap.newKeySet();

    private TvSpawnPower() {}

    /** Server: opt a player in/out of spawn-time TV power-on. */
    public static void setAllowed(UUID player, boolean allow) {
        if (allow) {
            OPTED_OUT.remove(player);
        } else {
            OPTED_OUT.add(player);
        }
    }

    /** Pure veto: one opted-out player anywhere in {@code online} stops the show. */
    static boolean allowedFor(Collection<UUID> online, Set<UUID> optedOut) {
        for (UUID id : online) {
            if (optedOut.contains(id)) {
                return false;
            }
        }
        return true;
    }

    /** Server: {@code false} when anyone connected opted out. */
    private static boolean allowed(MinecraftServer server) {
        if (OPTED_OUT.isEmpty()) {
            // Hot path: nobody opted out, skip the connected-players list.
            return true;
        }
        List<UUID> online = server.getPlayerList().getPlayers()
            .stream().map(Entity::getUUID).toList();
        return allowedFor(online, OPTED_OUT);
    }

    /** Pure per-screen power-on roll (stateless splitmix64 hash). */
    static boolean rollOn(long seed, int carriageIndex, Vec3i rel) {
        return unit(seed ^ SALT_EMPLACE, carriageIndex, rel) < SPAWN_ON_CHANCE;
    }

    /** Pure live-stream roll, independent of the power-on roll. */
    static boolean rollSecond(long seed, int carriageIndex, Vec3i rel) {
        return unit(seed ^ SALT_LIVE, carriageIndex, rel) < SECOND_STREAM_SHARE;
    }

    private static double unit(long salted, int carriageIndex, Vec3i rel) {
        long h = mix(salted + carriageIndex);
        h = mix(h + rel.getX());
        h = mix(h + rel.getY());
        h = mix(h + rel.getZ());
        return (h >>> 11) * 0x1.0p-53;
    }

    private static long mix(long z) {
        z = (z ^ (z >>> 30)) * 0xBF58476D1CE4E5B9L;
        z = (z ^ (z >>> 27)) * 0x94D049BB133111EBL;
        return z ^ (z >>> 31);
    }

    /**
     * Roll every screen stamped under {@code [origin, origin+size)}.
     * No-op when there are no TVs or a connected player opted out.
     */
    public static void apply(ServerLevel level, BlockPos origin, Vec3i size, long seed, int carriageIndex) {
        List<BlockPos> tvs = TvTemplateJoin.findTvs(level, origin, size);
        if (tvs.isEmpty() || !allowed(level.getServer())) {
            return;
        }
        try {
            // Iterate MASTER block entities — a frame arrives as several
            // screen cells but is ONE screen.
            Set<BlockPos> screens = masters(level, tvs);
            boolean twoLive = ServerLiveStatus.isSecondStreamLive(level.getServer());
            int switchedOn = 0;
            for (BlockPos master : screens) {
                BlockState state = level.getBlockState(master);
                if (!state.hasProperty(TVBlock.POWER_STATE) || state.getValue(TVBlock.POWER_STATE).isOn()) {
                    continue; // authored-ON screens stay as designed.
                }
                Vec3i rel = master.subtract(origin);
                if (!rollOn(seed, carriageIndex, rel)) {
                    continue;
                }
                if (twoLive && rollSecond(seed, carriageIndex, rel)) {
                    tuneSecond(level, master);
                }
                TvPowerToggle.toggle(level, master);
                switchedOn++;
            }
            LOGGER.debug("[DT-TvSpawn] carriage {}: {} of {} screens switched on", carriageIndex, switchedOn, screens.size());
        } catch (RuntimeException e) {
            // Intentionally broad: best-effort dressing must never abort
            // carriage stamping.
            LOGGER.warn("[DungeonTrain] TV spawn power failed at {} ({} TVs); leaving them off", origin, tvs.size(), e);
        }
    }

    /**
     * Tune stream 2 by seating a second-stream live cassette in slot 0.
     * Only empty slots are touched.
     */
    private static void tuneSecond(ServerLevel level, BlockPos master) {
        if (level.getBlockEntity(master) instanceof TVBlockEntity tv
            && tv.getItem(0).isEmpty()) {
            tv.setItem(0, TvBlocks.liveCassette(true));
            tv.setChanged();
        }
    }

    /** Master screen positions of the collected cells (dedup'd: one entry per frame). */
    private static Set<BlockPos> masters(ServerLevel level, List<BlockPos> tvs) {
        Set<BlockPos> found = new LinkedHashSet<>();
        for (BlockPos pos : tvs) {
            BlockState state = level.getBlockState(pos);
            if (state.getBlock() instanceof IConnectedBlock tv) {
                BlockEntity master = tv.findMasterBlockEntity(level, pos, state);
                if (master != null) {
                    found.add(master.getBlockPos().immutable());
                }
            }
        }
        return found;
    }

    /**
     * Prune the opt-out set when a player logs out, so a departed player no
     * longer vetoes power-on for everyone who stayed.
     */
    @SubscribeEvent
    public static void onLoggedOut(PlayerEvent.PlayerLoggedOutEvent event) {
        OPTED_OUT.remove(event.getEntity().getUUID());
    }

    /**
     * Clear on server stop, so opt-outs from a previous world don't linger
     * into the next session in the same JVM.
     */
    @SubscribeEvent
    public static void onServerStopped(ServerStoppedEvent event) {
        OPTED_OUT.clear();
    }
}
