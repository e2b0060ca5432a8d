package games.brennan.dungeontrain.client.live;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mojang.logging.LogUtils;
import com.mojang.serialization.DynamicOps;
import com.mojang.serialization.JsonOps;

import games.brennan.dungeontrain.compat.vista.TvItems;
import games.brennan.dungeontrain.net.relay.LiveFeedClient;

import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.resources.language.ClientLanguage;
import net.minecraft.locale.Language;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.ComponentSerialization;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.network.chat.contents.PlainTextContents;
import net.minecraft.network.chat.contents.TranslatableContents;
import net.minecraft.world.entity.EquipmentSlot;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.ClientPlayerNetworkEvent;

import org.jetbrains.annotations.Nullable;
import org.slf4j.Logger;

/**
 * Tells the Live Chat room when the player dies: once per life, when connected, wearing the
 * TV, and neither streaming nor watching with the Eye.
 *
 * <p>The notice carries the English text of the death message plus the message as component
 * JSON, so a reader can see it in their own language.
 */
@EventBusSubscriber(modid = "dungeontrain", value = Dist.CLIENT)
public final class LiveDeathAnnounce {

    private static final Logger LOGGER = LogUtils.getLogger();

    /** The HUD line for a viewer's death, with the cause as its argument. */
    public static final String VIEWER_DIED_KEY = "chat.dungeontrain.live.viewer_died";

    private static final String ENGLISH = "en_us";

    /** One announcement per life; cleared on respawn and logout. */
    private static boolean sentThisLife;
    /** One failure warning per session. */
    private static boolean failureLogged;

    private LiveDeathAnnounce() {}

    /**
     * The announce predicate: connected, wearing the TV, not streaming, not watching with the
     * Eye, and not yet sent this life.
     */
    static boolean shouldAnnounce(boolean connected, boolean wearingTv, boolean streaming,
            boolean watchingWithEye, boolean alreadySent) {
        return connected && wearingTv && !streaming && !watchingWithEye && !alreadySent;
    }

    /**
     * Called with a death message for {@code deadEntityId}: when it is this player's death and
     * {@link #shouldAnnounce} holds, send the notice to the room.
     */
    public static void onCombatKill(int deadEntityId, Component message) {
        Minecraft mc = Minecraft.getInstance();
        // Only on the client thread.
        if (!mc.isSameThread()) return;

        LocalPlayer player = mc.player;
        // Deaths of other entities, or a call with no player, level or user, are ignored.
        if (player == null
                || mc.level == null
                || mc.getUser() == null
                || mc.level.getEntity(deadEntityId) != player) return;
        LiveStreamController stream = LiveStreamController.get();
        boolean wearingTv = TvItems.isTv(player.getItemBySlot(EquipmentSlot.HEAD));
        if (!shouldAnnounce(LiveChatBridge.connected(), wearingTv, stream.streaming(), stream.watchingWithEye(), sentThisLife)) return;
        // Marked before sending, so a failed send is not retried in the same life.
        sentThisLife = true;
        String name = mc.getUser().getName();
        // The death message rendered in English, whatever the client language.
        String text = LiveChatRules.clean(inEnglish(mc, message), LiveChatRules.MAX_CONTENT);
        if (text.isBlank()) text = name + " died";
        // The message as component JSON; null when it can't be encoded or is too long.
        var model = toJson(mc, plain(message));
        LOGGER.info("[DungeonTrain] live chat: telling the room {} died ({})", name, text);
        // Fire-and-forget.
        LiveFeedClient.chatDied(LiveChatBridge.base(false), mc.getUser().getProfileId(), name, text, model, LiveChatBridge.room())
                .thenAccept(r -> {
                    // 404 and 409 stay silent; other failures warn once per session.
                    if (!r.ok() && r.status() != 404 && r.status() != 409 && !failureLogged) {
                        failureLogged = true;
                        LOGGER.warn("[DungeonTrain] live chat death notice failed (status {}); further failures this session are silent", r.status());
                    }
                });
    }

    /**
     * The HUD line for a death in the room: the cause is the decoded death message in the
     * reader's language, else the line's content minus its English suffix.
     */
    public static Component line(Minecraft mc, LiveFeedClient.ChatLine line) {
        String cause = "";
        // The JSON is rendered in the reader's language. If it is absent or undecodable, the cause
        // falls back to the plain content.
        if (line.death() != null && line.death().message() != null) {
            Component decoded = fromJson(mc, line.death().message());
            if (decoded != null) cause = LiveChatRules.clean(decoded.getString(), LiveChatRules.MAX_CONTENT);
        }
        if (cause.isBlank()) cause = LiveChatRules.deathFallback(line.content());
        return LiveChatRules.deathLine(VIEWER_DIED_KEY, cause);
    }

    /** The English language table, loaded on first need. */
    private static @Nullable ClientLanguage english;

    private static String inEnglish(Minecraft mc, Component message) {
        // Already English, so there is no need to swap the global language.
        if (ENGLISH.equals(mc.options.languageCode)) return message.getString();
        try {
            if (english == null) {
                // Loaded once and cached. If loading throws, english stays null and the load is
                // retried on the next death.
                english = ClientLanguage.loadFrom(mc.getResourceManager(), List.of(ENGLISH), false);
            }
            Language current = Language.getInstance();
            // This swaps the global language, and the finally block restores it even if rendering
            // throws.
            Language.inject(english);
            try {
                return message.getString();
            } finally {
                Language.inject(current);
            }
        } catch (RuntimeException e) {
            LOGGER.debug("[DungeonTrain] live chat: no English death message ({})", e.toString());
            return message.getString();
        }
    }

    /**
     * A copy of {@code c} with only its translatable and literal text: styles dropped,
     * non-component args turned to strings, other contents flattened to text.
     */
    static MutableComponent plain(Component c) {
        MutableComponent out;
        if (c.getContents() instanceof TranslatableContents t) {
            Object[] args = t.getArgs();
            Object[] bare = new Object[args.length];
            for (int i = 0; i < args.length; i++) {
                // Non-component args become strings, so a null arg becomes "null".
                bare[i] = args[i] instanceof Component arg ? plain(arg) : String.valueOf(args[i]);
            }
            // The fallback is kept so a reader whose language lacks the key still sees text.
            out = Component.translatableWithFallback(t.getKey(), t.getFallback(), bare);
        } else if (c.getContents() instanceof PlainTextContents p) {
            out = Component.literal(p.text());
        } else {
            // Returns early because getString already includes the siblings' text, and appending
            // them again would duplicate it.
            return Component.literal(c.getString()); // other contents: flattened to text
        }
        for (Component sibling : c.getSiblings()) out.append(plain(sibling));
        return out;
    }

    /** The component's JSON object — null when it cannot be encoded as an object or is longer
     *  than 2048 characters. */
    private static @Nullable JsonObject toJson(Minecraft mc, Component message) {
        try {
            var el = ComponentSerialization.CODEC.encodeStart(ops(mc), message)
                    .result().orElse(null);
            // Anything not encoded as a JSON object, or longer than 2048 characters, is sent as no
            // model.
            if (el == null || !el.isJsonObject() || el.toString().length() > 2048) return null;
            return el.getAsJsonObject();
        } catch (RuntimeException e) {
            return null;
        }
    }

    /** Decode a component from its JSON, or null when it can't be. */
    static @Nullable Component fromJson(Minecraft mc, String json) {
        try {
            var el = JsonParser.parseString(json);
            return ComponentSerialization.CODEC.parse(ops(mc), el)
                    .result().orElse(null);
        } catch (RuntimeException e) {
            return null;
        }
    }

    private static DynamicOps<JsonElement> ops(Minecraft mc) {
        // Outside a world, plain JSON ops are used, so registry-dependent contents may fail to
        // encode or decode.
        return mc.level != null
                ? mc.level.registryAccess().createSerializationContext(JsonOps.INSTANCE)
                : JsonOps.INSTANCE;
    }

    @SubscribeEvent
    public static void onRespawn(ClientPlayerNetworkEvent.Clone event) {
        sentThisLife = false;
    }

    @SubscribeEvent
    public static void onLoggingOut(ClientPlayerNetworkEvent.LoggingOut event) {
        sentThisLife = false;
        // Logout also resets the failure warning, so each session can warn once.
        failureLogged = false;
    }
}
