package games.brennan.dungeontrain.client.live;

import com.mojang.logging.LogUtils;

import games.brennan.dungeontrain.DungeonTrain;
import games.brennan.dungeontrain.client.chat.ChatReactionTracker;
import games.brennan.dungeontrain.compat.vista.TvItems;
import games.brennan.dungeontrain.config.ClientDisplayConfig;
import games.brennan.dungeontrain.config.LiveFeedClientConfig;
import games.brennan.dungeontrain.net.relay.LiveFeedClient;

import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

import net.minecraft.client.Minecraft;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.player.Player;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.ClientChatEvent;
import net.neoforged.neoforge.client.event.ClientPlayerNetworkEvent;
import net.neoforged.neoforge.client.event.ClientTickEvent;

import org.slf4j.Logger;

/**
 * The client's connection to its Live Chat room on the relay: open while {@link LiveChatRules#granted}
 * (Live Chat on, no Kid Mode, streaming or wearing a TV). It polls the room once a second and shows
 * the new lines by the chat rules, and carries the
 * player's typed lines and commands to the room.
 */
@EventBusSubscriber(modid = "dungeontrain", value = Dist.CLIENT)
public final class LiveChatBridge {

    private static final Logger LOGGER = LogUtils.getLogger();
    /** Ticks between polls. */
    static final int POLL_TICKS = 20;

    /** The player's part in the room. */
    public enum Role { STREAMER, VIEWER }

    /** The signatures of the room's lines printed in the chat HUD. */
    static final LiveChatSignatures SIGNATURES = new LiveChatSignatures();

    /**
     * -1 means nothing read yet: the first page only places the cursor.
     */
    private static long cursor = -1;
    /**
     * 0 is neither room 1 nor 2, so the first poll of a chosen room counts as a room change.
     */
    private static int polledRoom;
    /**
     * One poll at a time: a slow reply delays the next poll instead of stacking requests.
     */
    private static boolean inFlight;
    private static int ticks;

    private LiveChatBridge() {}

    public static boolean connected() {
        Minecraft mc = Minecraft.getInstance();
        return mc.player != null && LiveChatRules.granted(LiveFeedClientConfig.liveChat(), ClientDisplayConfig.isKidMode(),
                LiveStreamController.get().streaming(), TvItems.isTv(mc.player.getItemBySlot(EquipmentSlot.HEAD)));
    }

    public static Role role() {
        return LiveStreamController.get().streaming() ? Role.STREAMER : Role.VIEWER;
    }

    /** The relay the room lives on: the dev relay, or the live one. */
    public static String base(boolean dev) {
        return dev ? DungeonTrain.relayBaseUrl() : DungeonTrain.liveRelayBaseUrl();
    }

    /** The room: a streamer's own stream, else the room the viewer chose. */
    public static int room() {
        LiveStreamController stream = LiveStreamController.get();
        return stream.streaming() ? stream.stream() : LiveChatRoom.chosen();
    }

    /** Runs a slash command in the room; false when not connected. */
    public static boolean sendCommand(String commandLine) {
        if (!connected()) return false;
        Minecraft mc = Minecraft.getInstance();
        LiveFeedClient.chatCommand(base(false), room(), mc.getUser().getName(), commandLine);
        return true;
    }

    /** A typed chat line also goes to the room, and shows there as the player's own line. */
    @SubscribeEvent
    public static void onChat(ClientChatEvent event) {
        String text = LiveChatRules.outbound(event.getMessage());
        if (text == null || !connected()) return;
        Minecraft mc = Minecraft.getInstance();
        // Typed while streaming it comes from the stream's eye, otherwise from the TV.
        LiveFeedClient.Via via = LiveStreamController.get().streaming() ? LiveFeedClient.Via.EYE : LiveFeedClient.Via.TV;
        LiveFeedClient.chatSend(base(false), room(), mc.getUser().getName(), mc.getUser().getProfileId(), text, via)
                .thenAcceptAsync(r -> {
                    if (!r.ok()) return;
                    // The echo takes the seq the relay gave the line, so its signature matches
                    // that room line.
                    LiveFeedClient.ChatLine echo = new LiveFeedClient.ChatLine(Long.parseLong(r.str("seq")), mc.getUser().getName(),
                            LiveChatRules.undashed(mc.getUser().getProfileId()), text, LiveFeedClient.Source.GAME, via,
                            true, null, null, java.util.Map.of(), java.util.List.of(), null);
                    print(mc, echo.seq(), LiveChatRules.line(echo), true, text);
                }, mc);
    }

    @SubscribeEvent
    public static void onClientTick(ClientTickEvent.Post event) {
        if (!connected()) return;
        // Every 20th tick, once a second at 20 ticks per second; while a poll is out the tick
        // still counts but no poll is sent.
        if (++ticks % POLL_TICKS != 0 || inFlight) return;
        Minecraft mc = Minecraft.getInstance();
        int room = room();
        // A new room starts over: the cursor is dropped and the old room's reactions are
        // forgotten.
        if (room != polledRoom) {
            polledRoom = room;
            cursor = -1;
            ChatReactionTracker.forgetLive();
        }
        inFlight = true;
        LiveFeedClient.chat(base(false), room, cursor, mc.getUser().getName())
                .thenAcceptAsync(r -> {
                    inFlight = false;
                    // inFlight is cleared first, so a failed reply is retried on the next poll. A
                    // reply for a room left in the meantime is dropped.
                    if (!r.ok() || room != polledRoom) return;
                    LiveFeedClient.Page page = LiveFeedClient.parsePage(r);
                    // Compared against the old cursor, before it is replaced.
                    if (LiveChatRules.restarted(cursor, page.seq())) ChatReactionTracker.forgetLive();
                    boolean first = cursor < 0;
                    cursor = LiveChatRules.nextCursor(cursor, page.seq());
                    if (!first) page.lines().forEach(line -> show(mc, line)); // joining: only what is said from now on
                    LiveFeedClient.giftOffers(r).forEach(offer -> LiveGiftClient.onOffer(offer, LiveFeedClient.Channel.LIVE));
                    LiveFeedClient.giftJoins(r).forEach(LiveGiftClient::onJoin);
                }, mc);
    }

    /** One line from the room, by the chat rules: a reaction update redraws its line, a death shows as one. */
    static void show(Minecraft mc, LiveFeedClient.ChatLine line) {
        // Event lines carry reaction updates for an earlier line and are never printed themselves.
        if (line.event() != null) {
            ChatReactionTracker.applyLive(line.seq(), line.reactions(), line.event());
            return;
        }
        // The other players in this level, by UUID and by name; the local player is left out.
        Set<UUID> here = new HashSet<>();
        Set<String> names = new HashSet<>();
        for (Player p : mc.player.level().players()) {
            if (p.getUUID().equals(mc.player.getUUID())) continue;
            here.add(p.getUUID());
            names.add(p.getGameProfile().getName());
        }
        if (line.death() != null) {
            if (LiveChatRules.showDeath(line.death(), mc.getUser().getName(), names)) {
                mc.gui.getChat().addMessage(LiveDeathAnnounce.line(mc, line));
            }
            return;
        }
        if (!LiveChatRules.shouldShow(line, mc.getUser().getProfileId(), here, names)) return;
        String translation = LiveChatTranslations.pick(line.tr(), LiveChatTranslations.readerLang(mc.options.languageCode));
        // A translation is used only when it differs from the original text.
        Component shown = translation != null && !translation.equals(line.content())
                ? LiveChatTranslations.replacedLine(line, translation) : LiveChatRules.line(line);
        print(mc, line.seq(), shown, false, line.content());
        if (!line.reactions().isEmpty()) ChatReactionTracker.applyLive(line.seq(), line.reactions(), null);
    }

    /** Prints a room line in the HUD under its signature, tracked for redraws (reaction chips, late emoji). */
    private static void print(Minecraft mc, long seq, Component shown, boolean mine, String content) {
        // Signed by seq so the printed line can be found again and redrawn.
        mc.gui.getChat().addMessage(ChatReactionTracker.printLive(seq, shown, mine, content), SIGNATURES.sign(seq), null);
    }

    @SubscribeEvent
    public static void onLoggingOut(ClientPlayerNetworkEvent.LoggingOut event) {
        cursor = -1;
        // Back to 0, so the next session's first poll starts from a fresh cursor.
        polledRoom = 0;
        ChatReactionTracker.forgetLive();
        SIGNATURES.clear();
        LOGGER.debug("[DungeonTrain] live chat closed");
    }
}
