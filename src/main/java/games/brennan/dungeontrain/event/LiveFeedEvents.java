package games.brennan.dungeontrain.event;

import com.mojang.logging.LogUtils;

import games.brennan.dungeontrain.cheat.RunIntegrity;
import games.brennan.dungeontrain.compat.vista.TvItems;
import games.brennan.dungeontrain.net.LiveClaimResultPacket;
import games.brennan.dungeontrain.player.LiveStreamers;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.EquipmentSlot;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.server.ServerStoppedEvent;

import org.slf4j.Logger;

/**
 * The server's side of the live feed: who becomes a streamer when a take-over claim goes live, and
 * the ends of a stream, by leaving or by moderation.
 */
@EventBusSubscriber(modid = "dungeontrain")
public final class LiveFeedEvents {

    private static final Logger LOGGER = LogUtils.getLogger();

    private LiveFeedEvents() {}

    /**
     * How a player's take-over claim ended, as their client reports it. {@code LIVE} makes them a
     * streamer; a refused claim or one that left them a viewer leaves them no streamer.
     */
    public static void onTakeoverResult(ServerPlayer player, LiveClaimResultPacket.Result result, String cutOff) {
        String name = player.getGameProfile().getName();
        if (result == LiveClaimResultPacket.Result.LIVE) {
            boolean fromTv = TvItems.isTv(player.getItemBySlot(EquipmentSlot.HEAD)) || TvItems.isTv(player.getMainHandItem())
                    || TvItems.isTv(player.getOffhandItem());
            int stream = LiveStreamers.start(player.getServer(), player.getUUID());
            LOGGER.info("[DungeonTrain] {} is live on stream {}", name, stream);
            LiveTvAdvancements.onStreamStarted(player);
            if (fromTv) LiveTvAdvancements.onTookOverFromTv(player);
            return;
        }
        LiveStreamers.stop(player.getServer(), player.getUUID());
        LOGGER.info("[DungeonTrain] {}'s take-over claim ended {}{}", name, result,
                cutOff.isEmpty() ? "" : " (cut off by " + cutOff + ")");
    }

    /** A Free Play run may not stream. */
    public static boolean streamBlocked(ServerPlayer player) {
        return RunIntegrity.isCheated(player);
    }

    /** Internet use needs the player's consent: only an answer of no blocks it. */
    public static boolean needsInternet(boolean consentKnown, boolean consentGranted) {
        return consentKnown && !consentGranted;
    }

    public static Component needsInternetLine() {
        return Component.translatable("chat.dungeontrain.live.needs_internet").withStyle(ChatFormatting.GRAY);
    }

    /** Stops {@code player}'s stream for moderation; they keep playing and are told by the caller. */
    public static void endStreamForModeration(ServerPlayer player) {
        if (LiveStreamers.stop(player.getServer(), player.getUUID())) {
            LOGGER.info("[DungeonTrain] {}'s stream ended by moderation", player.getGameProfile().getName());
        }
    }

    /**
     * Takes {@code player} off the live feed for moderation and tells them: a removal, or with
     * {@code ban} the ban with its length, evidence and appeal hint.
     */
    public static void endForModeration(ServerPlayer player, boolean ban) {
        LiveStreamers.stop(player.getServer(), player.getUUID());
        LOGGER.info("[DungeonTrain] {} {} from the live feed", player.getGameProfile().getName(),
                ban ? "banned" : "removed");
        player.sendSystemMessage(ban
                ? LiveModeration.bannedBurnLine(player)
                : Component.translatable("chat.dungeontrain.live.removed").withStyle(ChatFormatting.RED));
    }

    /** Leaving ends a player's stream. */
    @SubscribeEvent
    public static void onPlayerLoggedOut(PlayerEvent.PlayerLoggedOutEvent event) {
        if (event.getEntity() instanceof ServerPlayer player) {
            LiveStreamers.stop(player.getServer(), player.getUUID());
        }
    }

    @SubscribeEvent
    public static void onServerStopped(ServerStoppedEvent event) {
        LiveStreamers.clear(event.getServer());
    }
}
