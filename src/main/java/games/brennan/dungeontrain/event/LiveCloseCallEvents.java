package games.brennan.dungeontrain.event;

import com.mojang.logging.LogUtils;

import games.brennan.dungeontrain.advancement.AllAtOnceAdvancement;
import games.brennan.dungeontrain.advancement.CloseCallPace;
import games.brennan.dungeontrain.advancement.CloseCallRules;
import games.brennan.dungeontrain.net.DungeonTrainNet;
import games.brennan.dungeontrain.net.LiveCloseCallPacket;
import games.brennan.dungeontrain.net.relay.LiveFeedClient;
import games.brennan.dungeontrain.player.LiveStreamers;
import games.brennan.dungeontrain.player.PlayerRunState;
import games.brennan.dungeontrain.player.ServerLiveStatus;
import games.brennan.dungeontrain.registry.ModDataAttachments;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.advancements.AdvancementHolder;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;

import org.slf4j.Logger;

/**
 * Close calls: when a player's pace puts them within reach of an unearned target
 * advancement, either the live stream is told or the train hands out the Live Eye.
 * Each target is called at most once per life.
 */
@EventBusSubscriber(modid = "dungeontrain")
public final class LiveCloseCallEvents {
    private static final Logger LOGGER = LogUtils.getLogger();

    /** Who answers a close call. */
    enum Route { STREAMER, TRAIN, TRAIN_FOR_CHALLENGE }

    /**
     * The routing rule without the second-channel flag.
     */
    static Route route(boolean blocked, boolean someoneElseLive, boolean nobodyLive) {
        return route(blocked, someoneElseLive, nobodyLive, false);
    }

    /**
     * Blocked → no route. Someone else live → the stream, or, with a free second channel,
     * the stream plus the train for owed eyes. Otherwise nobody live or a free second
     * channel → the train.
     */
    static Route route(boolean blocked, boolean someoneElseLive, boolean nobodyLive, boolean secondFree) {
        if (blocked) return null;
        if (someoneElseLive) return secondFree ? Route.TRAIN_FOR_CHALLENGE : Route.STREAMER;
        return (nobodyLive || secondFree) ? Route.TRAIN : null;
    }

    private static Route route(ServerPlayer player) {
        MinecraftServer server = player.server;
        boolean blocked = PlayerActivityTracker.isAfk(player) || LiveStreamers.isStreamer(server, player.getUUID())
                || LiveGiftServer.refusalFor(player) != null;
        if (blocked) return null;
        return route(false, ServerLiveStatus.isSomeoneElseLive(server, player), ServerLiveStatus.isNobodyLive(server),
                ServerLiveStatus.isSecondChannelFree(server));
    }

    /**
     * Whether the chosen route takes a target. The train takes only targets that owe an
     * eye; the stream takes everything, except owed-eye targets when the train is handling
     * those.
     */
    static boolean takes(Route route, boolean trainHasChallenge, boolean challenge) {
        if (route == Route.TRAIN) return challenge;
        return !(trainHasChallenge && challenge);
    }

    private static final Map<UUID, CloseCallPace> PACE = new ConcurrentHashMap<>();

    private LiveCloseCallEvents() {}

    /**
     * Travel hook: when a new pace sample is due, fold it into the player's pace and
     * send any close calls the chosen route takes.
     */
    public static void onProgress(ServerPlayer player, double runMeters) {
        long nowMs = System.currentTimeMillis();
        UUID uuid = player.getUUID();
        CloseCallPace pace = PACE.getOrDefault(uuid, CloseCallPace.EMPTY);
        if (!pace.due(nowMs)) return;
        PlayerRunState run = player.getData(ModDataAttachments.PLAYER_RUN_STATE.get());
        CloseCallPace.Sample reading = new CloseCallPace.Sample(
                nowMs, AchievementEvents.effectiveTravelled(run), runMeters);
        CloseCallPace next = pace.with(reading);
        PACE.put(uuid, next);

        Route route = route(player);
        if (route == Route.TRAIN_FOR_CHALLENGE) {
            // the train takes owed eyes, the stream takes the rest
            takeCloseAndStructureCalls(player, next, reading, Route.TRAIN);
            takeCloseAndStructureCalls(player, next, reading, Route.STREAMER, true);
            return;
        }
        if (route == null) return; // blocked only — nothing to call
        takeCloseAndStructureCalls(player, next, reading, route);
    }

    private static void takeCloseAndStructureCalls(ServerPlayer player, CloseCallPace pace,
                                                   CloseCallPace.Sample reading, Route route) {
        takeCloseAndStructureCalls(player, pace, reading, route, false);
    }

    private static void takeCloseAndStructureCalls(ServerPlayer player, CloseCallPace pace,
                                                   CloseCallPace.Sample reading, Route route,
                                                   boolean trainHasChallenge) {
        // keys already sent this life are shared by all routes
        List<String> sent = player.getData(ModDataAttachments.CLOSE_CALLS_SENT_THIS_LIFE.get());
        CloseCallRules.Found found = CloseCallRules.find(pace, reading,
                t -> eligible(player, t)
                        && takes(route, trainHasChallenge, LiveEyeTrainHandout.owesEye(t)),
                new HashSet<>(sent));
        if (!found.any()) return;

        List<String> marked = new ArrayList<>(sent);
        marked.addAll(found.keys());
        player.setData(ModDataAttachments.CLOSE_CALLS_SENT_THIS_LIFE.get(), List.copyOf(marked));

        int minutes = CloseCallRules.minutes(found.etaMs());
        String name = player.getGameProfile().getName();

        if (route == Route.TRAIN) {
            LOGGER.info("[DungeonTrain] Close call ({}): {} is ~{} min from {}; nobody is live or a second channel is free, the train hands out the Live Eye",
                    found.stage(), name, minutes, found.close().get(0).id());
            LiveEyeTrainHandout.onCloseCall(player);
            return;
        }

        LOGGER.info("[DungeonTrain] Close call ({}): {} is ~{} min from {}; telling the stream",
                found.stage(), name, minutes, found.close().get(0).id());
        MinecraftServer server = player.server;
        UUID playerUuid = player.getUUID();
        LiveFeedClient.closeCall(LiveFeedClient.viewerBase(LiveFeedClient.Channel.LIVE),
                playerUuid, name, minutes)
            .whenComplete((r, t) -> server.execute(() -> {
                if (t != null || r == null || !r.ok()) {
                    LOGGER.debug("[DungeonTrain] Close call for {} not delivered (status {})",
                            name, r == null ? 0 : r.status());
                    return;
                }
                ServerPlayer p = server.getPlayerList().getPlayer(playerUuid);
                if (p != null && notified(r)) {
                    DungeonTrainNet.sendTo(p, new LiveCloseCallPacket(600));
                }
            }));
    }

    private static boolean notified(LiveFeedClient.Result r) {
        return r.body() != null && r.body().has("notified") && r.body().get("notified").getAsBoolean();
    }

    /** A target counts when its advancement exists and is not yet done, and The Challenge
     *  only while no rule is broken. */
    private static boolean eligible(ServerPlayer player, CloseCallRules.Target t) {
        AdvancementHolder holder = player.server.getAdvancements().get(t.id());
        if (holder == null) return false;
        if (player.getAdvancements().getOrStartProgress(holder).isDone()) return false;
        return t != CloseCallRules.THE_CHALLENGE || !AllAtOnceAdvancement.anyRuleBroken(player);
    }

    @SubscribeEvent
    public static void onRespawn(PlayerEvent.PlayerRespawnEvent event) {
        if (!event.isEndConquered()) PACE.remove(event.getEntity().getUUID());
    }

    @SubscribeEvent
    public static void onLoggedOut(PlayerEvent.PlayerLoggedOutEvent event) {
        PACE.remove(event.getEntity().getUUID());
    }
}
