/*
 * Drives the client half of Live Eye gifting between a stream's viewers and this player, all
 * through static state on the client thread. Relay join events reach onJoin and offers reach
 * onOffer; each posts a chat line whose buttons carry ChatClick events routed by registerClicks to
 * give, offerTo, offerAll or answer. Joins and offers are kept in capped insertion-ordered maps
 * keyed by id, so a later click can find what it refers to, and logout clears both maps. Relay
 * replies are handled back on the Minecraft executor, and successful gifts are reported to the
 * server with a ClientActionPacket.
 */
package games.brennan.dungeontrain.client.live;

import games.brennan.dungeontrain.DungeonTrain;
import games.brennan.dungeontrain.chat.ChatClick;
import games.brennan.dungeontrain.client.ChatClickActions;
import games.brennan.dungeontrain.config.ClientDisplayConfig;
import games.brennan.dungeontrain.event.LiveEyeLootResolver;
import games.brennan.dungeontrain.net.ClientActionPacket;
import games.brennan.dungeontrain.net.DungeonTrainNet;
import games.brennan.dungeontrain.net.LiveGiftAcceptPacket;
import games.brennan.dungeontrain.net.relay.LiveFeedClient;

import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

import net.minecraft.ChatFormatting;
import net.minecraft.client.Minecraft;
import net.minecraft.network.chat.ClickEvent;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.HoverEvent;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.network.chat.Style;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.ClientPlayerNetworkEvent;

/**
 * Client side of Live Eye gifting: shows gift prompts for joining viewers (at most one per
 * {@link #PROMPT_GAP_MS}), shows incoming offers with accept/decline buttons, and sends
 * gifts and offers through the relay.
 */
@EventBusSubscriber(modid = "dungeontrain", value = Dist.CLIENT)
public final class LiveGiftClient {

    private static final String KEY = "chat.dungeontrain.live_gift.";

    /**
     * 720,000 ms is twelve minutes between ordinary join prompts.
     */
    public static final long PROMPT_GAP_MS = 720_000L;
    static final String CLICK_ACTION = "live-gift";
    static final String OFFER_KEY = "command.dungeontrain.offer_eye.";
    /** Close-call prompts share this flow. They are exempt from the prompt gap. */
    private static final String CLOSE_KEY = "chat.dungeontrain.live.close_call.";

    /** Cap on remembered prompts, offers and seen gift ids. */
    private static final int CAP = 32;

    /**
     * Remembers who offered a gift and on which relay channel, so an accept can tell the server
     * whether the gift came from DEV.
     */
    private record Offer(String from, LiveFeedClient.Channel channel) {}

    /**
     * Timestamp of the last rate-limited join prompt; -1 makes shouldPrompt allow the first one.
     */
    private static long lastPromptMs = -1L;
    /**
     * joinId to viewer name for prompts shown; give removes an entry, so a second click on the
     * same button reports it as expired.
     */
    private static final Map<String, String> PROMPTED_JOINS = new LinkedHashMap<>();
    /**
     * giftId to Offer for offers shown; answer removes an entry, so each offer is answered at most
     * once.
     */
    private static final Map<String, Offer> OFFERS = new LinkedHashMap<>();
    /** Gift ids already seen, so the same offer is not prompted twice. */
    private static final Set<String> SEEN_GIFTS = new LinkedHashSet<>();

    private LiveGiftClient() {}

    /** Pure gate: Kid Mode, free play, an already held Live Eye or unusable ffmpeg block gifts; streaming must be allowed. */
    public static boolean canReceive(boolean kid, boolean streamingOn, boolean holdsLiveEye,
                                     boolean freePlay, boolean ffmpegUsable) {
        return !kid && streamingOn && !holdsLiveEye && !freePlay && ffmpegUsable;
    }

    /** Local eligibility. Only real Live Eyes in the inventory count as already held. */
    public static boolean canReceive(Minecraft mc) {
        // A null player yields false before any eligibility helper runs, thanks to short-circuit
        // evaluation.
        return mc.player != null && canReceive(ClientDisplayConfig.isKidMode(),
            LiveEyeEligibility.streamingAllowed(),
            LiveEyeLootResolver.countRealLiveEyes(mc.player.getInventory()) > 0,
            LiveEyeEligibility.freePlayBlocks(mc.player),
            LiveEyeEligibility.ffmpegUsable());
    }

    /** Pure window maths. Negative {@code lastMs} means no prompt yet; a clock that went backwards also allows one. */
    public static boolean shouldPrompt(long lastMs, long now) {
        // With lastMs = 1,000, now = 500 passes because the clock went back, now = 700,000 waits,
        // and now = 721,000 passes because it is exactly at the gap.
        return lastMs < 0 || now < lastMs || now - lastMs >= PROMPT_GAP_MS;
    }

    /** Shows a gift prompt for a joining viewer, rate-limited by the prompt gap; close calls always prompt. */
    public static void onJoin(LiveFeedClient.GiftJoin join) {
        // Close calls skip the gap and leave lastPromptMs unchanged, so they never delay the next
        // ordinary prompt.
        if (join.closeCall()) {
            onCloseCall(join);
            return;
        }
        long now = System.currentTimeMillis();
        if (!shouldPrompt(lastPromptMs, now)) {
            return;
        }
        // The timestamp is set only once a prompt is actually shown; skipped joins do not extend
        // the window.
        lastPromptMs = now;
        put(PROMPTED_JOINS, join.joinId(), join.name());
        MutableComponent line = Component.translatable(KEY + "prompt", join.name())
            .withStyle(ChatFormatting.LIGHT_PURPLE)
            .append(Component.literal(" "))
            .append(button("chat.dungeontrain.live_gift.give",
                ChatClick.event(CLICK_ACTION, "give", join.joinId()), ChatFormatting.GOLD, false));
        Minecraft.getInstance().gui.getChat().addMessage(line);
    }

    /**
     * Same as an ordinary join prompt, but with close-call text and no rate limit.
     */
    private static void onCloseCall(LiveFeedClient.GiftJoin join) {
        put(PROMPTED_JOINS, join.joinId(), join.name());
        MutableComponent line = Component.translatable(CLOSE_KEY + "prompt", join.name())
            .withStyle(ChatFormatting.LIGHT_PURPLE)
            .append(Component.literal(" "))
            .append(button("chat.dungeontrain.live.close_call.give",
                ChatClick.event(CLICK_ACTION, "give", join.joinId()), ChatFormatting.GOLD, false));
        Minecraft.getInstance().gui.getChat().addMessage(line);
    }

    /** Shows an incoming gift offer with accept and decline buttons. */
    public static void onOffer(LiveFeedClient.GiftOffer offer, LiveFeedClient.Channel channel) {
        // The same gift may arrive more than once; one giftId is one prompt.
        if (!SEEN_GIFTS.add(offer.giftId())) {
            // The id is marked seen before the eligibility check, so an offer that arrives while
            // this player cannot receive it is not prompted again later.
            return;
        }
        // At most one id is added per call, so dropping the oldest one keeps the set at CAP.
        if (SEEN_GIFTS.size() > CAP) {
            SEEN_GIFTS.remove(SEEN_GIFTS.iterator().next());
        }
        if (!canReceive(Minecraft.getInstance())) {
            return;
        }
        put(OFFERS, offer.giftId(), new Offer(offer.from(), channel));
        // An offer to everyone takes priority; otherwise close-call text is used while a close
        // call is being watched.
        String offerKey = offer.all() ? KEY + "offer_all"
            : LiveCloseCallWatch.watching() ? CLOSE_KEY + "offer" : KEY + "offer";
        MutableComponent line = Component.translatable(offerKey, offer.from())
            .withStyle(ChatFormatting.LIGHT_PURPLE)
            .append(Component.literal(" "))
            .append(button("chat.dungeontrain.live_gift.accept",
                ChatClick.event(CLICK_ACTION, "accept", offer.giftId()), ChatFormatting.GREEN, true))
            .append(Component.literal(" "))
            .append(button("chat.dungeontrain.live_gift.decline",
                ChatClick.event(CLICK_ACTION, "decline", offer.giftId()), ChatFormatting.GRAY, true));
        Minecraft.getInstance().gui.getChat().addMessage(line);
    }

    /** Registers the give/offer/offer-all/accept/decline click actions. Pure click routing. */
    public static void registerClicks() {
        ChatClickActions.register(CLICK_ACTION, args -> {
            // args.get(0) is the action and args.get(1) the id or name; offer-all buttons send the
            // placeholder "all" so they still pass this size check.
            if (args.size() < 2) return;
            String id = args.get(1);
            switch (args.get(0)) {
                case "give" -> give(id);
                case "offer" -> offerTo(id);
                case "offer-all" -> offerAll();
                case "accept" -> answer(id, true);
                case "decline" -> answer(id, false);
                default -> { }
            }
        });
    }

    /** Prompts and offers do not outlive the connection. */
    @SubscribeEvent
    public static void onLoggingOut(ClientPlayerNetworkEvent.LoggingOut event) {
        // SEEN_GIFTS is not cleared here, so a gift id seen before logout stays suppressed.
        PROMPTED_JOINS.clear();
        OFFERS.clear();
    }

    private static int give(String joinId) {
        Minecraft mc = Minecraft.getInstance();
        // Removing the entry makes the prompt single-use; without a stream token the entry is
        // still consumed and the click reports as expired.
        String name = PROMPTED_JOINS.remove(joinId);
        String token = LiveStreamController.get().streamToken();
        if (name == null || token == null) {
            say(mc, Component.translatable(KEY + "give_expired").withStyle(ChatFormatting.GRAY));
            return 0;
        }
        say(mc, Component.translatable(KEY + "offered", name).withStyle(ChatFormatting.GRAY));
        // The relay reply runs on the Minecraft executor, so the chat and the packet send happen
        // on the client thread; the server is told only when the relay accepted the gift and a
        // connection still exists.
        LiveFeedClient.gift(DungeonTrain.relayBaseUrl(), token, joinId).thenAcceptAsync(r -> {
            if (!r.ok()) {
                say(mc, Component.translatable(KEY + "give_failed", name).withStyle(ChatFormatting.GRAY));
            } else if (mc.getConnection() != null) {
                DungeonTrainNet.sendToServer(new ClientActionPacket("gifted_live_eye"));
            }
        }, mc);
        return 1;
    }

    /**
     * Offers the Live Eye to a viewer by name through the relay.
     */
    static int offerTo(String name) {
        Minecraft mc = Minecraft.getInstance();
        String token = LiveStreamController.get().streamToken();
        if (token == null) {
            say(mc, Component.translatable(OFFER_KEY + "not_live").withStyle(ChatFormatting.GRAY));
            return 0;
        }
        // Unlike give, this needs no prior prompt; any name typed or clicked is sent to the relay.
        LiveFeedClient.giftOffer(DungeonTrain.relayBaseUrl(), token, name).thenAcceptAsync(r -> {
            if (r.ok()) {
                // The relay's spelling of the name is shown when it returns one; an empty name
                // falls back to what was sent.
                say(mc, Component.translatable(KEY + "offered",
                    r.str("name").isEmpty() ? name : r.str("name")).withStyle(ChatFormatting.GRAY));
                if (mc.getConnection() != null) {
                    DungeonTrainNet.sendToServer(new ClientActionPacket("gifted_live_eye"));
                }
                return;
            }
            // The HTTP status and the relay's error code choose the chat line; see
            // offerFailureKey.
            say(mc, Component.translatable(offerFailureKey(r.status(), r.str("error")), name)
                .withStyle(ChatFormatting.GRAY));
        }, mc);
        return 1;
    }

    /** Offers a Live Eye to every watching viewer in one relay request. */
    static int offerAll() {
        Minecraft mc = Minecraft.getInstance();
        String token = LiveStreamController.get().streamToken();
        if (token == null) {
            say(mc, Component.translatable(OFFER_KEY + "not_live").withStyle(ChatFormatting.GRAY));
            return 0;
        }
        LiveFeedClient.giftOfferAll(DungeonTrain.relayBaseUrl(), token).thenAcceptAsync(r -> {
            if (r.ok()) {
                say(mc, Component.translatable(OFFER_KEY + "offered_all", r.str("count"))
                    .withStyle(ChatFormatting.GRAY));
                if (mc.getConnection() != null) {
                    DungeonTrainNet.sendToServer(new ClientActionPacket("gifted_live_eye"));
                }
                return;
            }
            say(mc, Component.translatable(offerAllFailureKey(r.status(), r.str("error")))
                .withStyle(ChatFormatting.GRAY));
        }, mc);
        return 1;
    }

    /** Specific relay errors take precedence over status-only fallbacks. */
    static String offerAllFailureKey(int status, String error) {
        // These two errors mean something different for a whole-audience offer than for a single
        // viewer, so they are checked before delegating.
        if (status == 404 && "not_watching".equals(error)) return OFFER_KEY + "none";
        if (status == 409 && "already_offered".equals(error)) return OFFER_KEY + "all_already_offered";
        String key = offerFailureKey(status, error);
        // A generic failure becomes list_failed; e.g. status 500 gives give_failed from
        // offerFailureKey and then list_failed here, while status 403 still gives not_live.
        return key.endsWith("give_failed") ? OFFER_KEY + "list_failed" : key;
    }

    /** Maps 409/404/403 to distinct chat lines; anything unknown reads as a failure. */
    static String offerFailureKey(int status, String error) {
        // The specific 409 error must come before the bare 409 check, or already_given would never
        // be chosen.
        if (status == 409 && "already_given".equals(error)) return OFFER_KEY + "already_given";
        if (status == 409) return OFFER_KEY + "already_offered";
        if (status == 404 && "not_watching".equals(error)) return OFFER_KEY + "not_watching";
        if (status == 404) return OFFER_KEY + "unavailable";
        if (status == 403) return OFFER_KEY + "not_live";
        return KEY + "give_failed";
    }

    /**
     * Built by hand rather than with button because its hover text uses the all_tip key, not the
     * button key plus ".tip".
     */
    static Component offerAllButton() {
        return Component.literal("[").append(Component.translatable(OFFER_KEY + "button")).append("]")
            .withStyle(s -> s.withColor(ChatFormatting.GOLD).withBold(true)
                .withClickEvent(ChatClick.event(CLICK_ACTION, "offer-all", "all"))
                .withHoverEvent(new HoverEvent(HoverEvent.Action.SHOW_TEXT,
                    Component.translatable(OFFER_KEY + "all_tip"))));
    }

    /** Clickable button that offers a Live Eye to the named viewer. */
    static Component offerButton(String name) {
        return button(OFFER_KEY + "button", ChatClick.event(CLICK_ACTION, "offer", name),
            ChatFormatting.GOLD, true);
    }

    /**
     * Shared by the accept and decline buttons; the decline path only prints a line and sends
     * nothing to the server or relay.
     */
    private static int answer(String giftId, boolean accept) {
        Minecraft mc = Minecraft.getInstance();
        // The offer is removed before the checks, so an accept rejected here cannot be retried
        // from the same button.
        Offer offer = OFFERS.remove(giftId);
        // Eligibility is checked again on accept because inventory or settings may have changed
        // since the offer was shown; declining needs no eligibility.
        if (offer == null || mc.getConnection() == null || (accept && !canReceive(mc))) {
            say(mc, Component.translatable(KEY + "expired").withStyle(ChatFormatting.GRAY));
            return 0;
        }
        if (!accept) {
            say(mc, Component.translatable(KEY + "declined").withStyle(ChatFormatting.GRAY));
            return 1;
        }
        // The accept packet carries only the giftId and whether the channel was DEV.
        DungeonTrainNet.sendToServer(new LiveGiftAcceptPacket(giftId, offer.channel() == LiveFeedClient.Channel.DEV));
        return 1;
    }

    /**
     * Messages are dropped when there is no player, e.g. when a relay reply arrives after leaving
     * the world.
     */
    static void say(Minecraft mc, Component line) {
        if (mc.player != null) {
            mc.gui.getChat().addMessage(line);
        }
    }

    /**
     * Removing first moves a re-added id to the newest position, and the loop evicts the oldest
     * ids until the map is back to CAP.
     */
    private static <V> void put(Map<String, V> map, String id, V value) {
        map.remove(id);
        map.put(id, value);
        while (map.size() > CAP) {
            map.remove(map.keySet().iterator().next());
        }
    }

    /**
     * Renders as a bold bracketed label in the given colour; when tip is set, hovering shows the
     * translation under key + ".tip".
     */
    private static Component button(String key, ClickEvent click, ChatFormatting colour, boolean tip) {
        return Component.literal("[").append(Component.translatable(key)).append("]")
            .withStyle(s -> {
                Style style = s.withColor(colour).withBold(true).withClickEvent(click);
                return tip ? style.withHoverEvent(new HoverEvent(
                    HoverEvent.Action.SHOW_TEXT, Component.translatable(key + ".tip"))) : style;
            });
    }
}
