package games.brennan.dungeontrain.cheat;

import com.mojang.logging.LogUtils;

import games.brennan.dungeontrain.compat.EnderChestLockBridge;
import games.brennan.dungeontrain.data.SaveFreePlayProbe;
import games.brennan.dungeontrain.world.DungeonTrainWorldData;

import net.minecraft.core.HolderLookup;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.contents.TranslatableContents;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.storage.LevelResource;
import net.neoforged.bus.api.EventPriority;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.level.LevelEvent;
import net.neoforged.neoforge.event.server.ServerStoppedEvent;

import org.jetbrains.annotations.Nullable;
import org.slf4j.Logger;

/**
 * World-wide <em>player</em> Free Play. Once any player goes Free Play the
 * <b>entire world</b> is marked Free Play. The mark is persisted on
 * {@link DungeonTrainWorldData} and restored when the overworld loads; a save
 * that already holds a Free Play player is marked once by a one-time backfill.
 * Every other present player gets the Free Play effect from {@link RunIntegrity}
 * at the moment the world tips.
 */
@EventBusSubscriber(modid = "dungeontrain")
public final class PlayerFreePlayIntegrity {

    private static final Logger LOGGER = LogUtils.getLogger();

    /** World-wide Free Play flag, restored from the save on overworld load. */
    private static volatile boolean worldTainted = false;

    /** Name of the player who first made the world Free Play; empty when unknown
     *  (for example after the one-time backfill). */
    private static volatile String sourceName = "";

    /** The cause that player's trigger carried, or {@code null} when none was saved
     *  or the saved one couldn't be read. Used to tell other players which trigger
     *  was pulled; {@link #cause} renders it, or a neutral fallback. */
    @Nullable
    private static volatile Component sourceCause = null;

    private PlayerFreePlayIntegrity() {}

    // ---- Query API ----------------------------------------------------------

    /** {@code true} once a player has gone Free Play on this world. */
    public static boolean isWorldFreePlay() {
        return worldTainted;
    }

    /** {@code true} when {@code player} is the one who made the world Free Play. */
    public static boolean isSource(ServerPlayer player) {
        return !sourceName.isEmpty() && sourceName.equals(player.getGameProfile().getName());
    }

    /**
     * The third-person line naming who made the world Free Play and, when known,
     * which trigger they pulled. Falls back to an "unknown player" line when no
     * name was recorded.
     */
    public static Component cause() {
        if (sourceName.isEmpty()) {
            return Component.translatable("chat.dungeontrain.free_play.cause.player_unknown");
        }
        return thirdPerson(sourceName, sourceCause);
    }

    /**
     * The third-person rendering of {@code cause} for {@code name}, or the neutral
     * {@code player} line when the cause is absent or not a known one-argument
     * template.
     */
    static Component thirdPerson(String name, @Nullable Component cause) {
        if (cause != null && cause.getContents() instanceof TranslatableContents tc
                && tc.getArgs().length == 1) {
            Object what = tc.getArgs()[0];
            switch (tc.getKey()) {
                case "chat.dungeontrain.free_play.cause.command",
                        "chat.dungeontrain.free_play.cause.creative_mod" ->
                    { return Component.translatable("chat.dungeontrain.free_play.cause.player_used", name, what); }
                case "chat.dungeontrain.free_play.cause.gamemode" ->
                    { return Component.translatable("chat.dungeontrain.free_play.cause.player_switched", name, what); }
                default -> {}
            }
        }
        return Component.translatable("chat.dungeontrain.free_play.cause.player", name);
    }

    // ---- Engagement ---------------------------------------------------------

    /**
     * Mark the whole world Free Play with {@code source} as its origin, save the
     * mark and pass the transition on to every other present player. A no-op once
     * the world is already Free Play, so the first player's name and cause stand.
     *
     * @param cause the cause line of the source's trigger, saved with the world
     */
    static void markWorld(ServerPlayer source, Component cause, boolean wasVisible) {
        if (worldTainted) return; // the original crosser keeps their name & cause
        MinecraftServer server = source.getServer();
        if (server == null) return;
        ServerLevel overworld = server.overworld();
        if (overworld == null) return;

        String name = source.getGameProfile().getName();
        DungeonTrainWorldData.get(overworld).markPlayerFreePlay(name, toJson(cause, server.registryAccess()));
        sourceName = name;
        sourceCause = cause;
        worldTainted = true;
        LOGGER.info("[DungeonTrain] {} went Free Play — this whole world is now Free Play.", name);

        announce(server, source, wasVisible);
    }

    /**
     * Apply the Free Play effect and the ender chest lock to every other present
     * player, and show them the notice unless the transition was already visible or
     * they are permanently cheated.
     */
    private static void announce(MinecraftServer server, ServerPlayer source, boolean wasVisible) {
        Component cause = cause();
        for (ServerPlayer player : server.getPlayerList().getPlayers()) {
            if (player == source) continue;
            try {
                RunIntegrity.applyFreePlayEffect(player);
                EnderChestLockBridge.engage(player);
                if (!wasVisible && !RunIntegrity.isPermanentlyCheated(player)) {
                    RunIntegrity.sendFreePlayNotice(player, cause);
                }
            } catch (Exception e) {
                // One misbehaving player must not abort the broadcast to the rest.
                LOGGER.warn("[DungeonTrain] World-wide Free Play transition failed for {}",
                        player.getName().getString(), e);
            }
        }
    }

    // ---- Overworld lifecycle ------------------------------------------------

    @SubscribeEvent(priority = EventPriority.HIGH)
    public static void onOverworldLoad(LevelEvent.Load event) {
        if (!(event.getLevel() instanceof ServerLevel overworld)) return;
        if (!overworld.dimension().equals(Level.OVERWORLD)) return;

        MinecraftServer server = overworld.getServer();
        DungeonTrainWorldData data = DungeonTrainWorldData.get(overworld);

        // One-time backfill: a save with any player who was already Free Play
        // marks the whole world. The saved flag skips the probe from then on.
        if (!data.isFreePlayBackfillDone()) {
            if (!data.isPlayerFreePlay()
                    && SaveFreePlayProbe.anyPlayerRunCheated(server.getWorldPath(LevelResource.ROOT))) {
                data.markPlayerFreePlay("", "");
                LOGGER.info("[DungeonTrain] A saved player on this world was already Free Play "
                        + "— marking the whole world Free Play (one-time backfill).");
            }
            data.markFreePlayBackfillDone();
        }

        worldTainted = data.isPlayerFreePlay();
        sourceName = data.playerFreePlayName();
        sourceCause = fromJson(data.playerFreePlayCauseJson(), server.registryAccess());
        if (worldTainted) {
            LOGGER.info("[DungeonTrain] A player on this world went Free Play{} — the whole world is Free Play.",
                    sourceName.isEmpty() ? "" : " (" + sourceName + ")");
        }
    }

    /** Drop the in-memory state so it can't carry over to the next server. */
    @SubscribeEvent
    public static void onServerStopped(ServerStoppedEvent event) {
        worldTainted = false;
        sourceName = "";
        sourceCause = null;
    }

    // ---- Cause-Component persistence ----------------------------------------

    /** A Component that can't serialize is logged and saved as empty — the cause
     *  is descriptive only, so this never blocks a save. */
    private static String toJson(Component cause, HolderLookup.Provider registries) {
        try {
            return Component.Serializer.toJson(cause, registries);
        } catch (RuntimeException e) {
            LOGGER.warn("[DungeonTrain] Couldn't save the world Free Play cause: {}", e.toString());
            return "";
        }
    }

    /** Null for an empty string or unparseable JSON — the world stays Free Play,
     *  losing only the cause text. */
    @Nullable
    private static Component fromJson(String json, HolderLookup.Provider registries) {
        if (json == null || json.isEmpty()) return null;
        try {
            return Component.Serializer.fromJson(json, registries);
        } catch (RuntimeException e) {
            LOGGER.warn("[DungeonTrain] Couldn't read the world Free Play cause: {}", e.toString());
            return null;
        }
    }
}
