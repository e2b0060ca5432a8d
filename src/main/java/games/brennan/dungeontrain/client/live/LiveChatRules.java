package games.brennan.dungeontrain.client.live;

import games.brennan.dungeontrain.DungeonTrain;
import games.brennan.dungeontrain.net.relay.LiveFeedClient;

import java.util.Locale;
import java.util.Set;
import java.util.UUID;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.network.chat.Style;
import net.minecraft.network.chat.contents.TranslatableContents;
import net.minecraft.resources.ResourceLocation;

import org.jetbrains.annotations.Nullable;

/**
 * Rules and renders for Live Chat lines: which lines show, what is sent, and how a line looks.
 */
public final class LiveChatRules {

    public static final String PREFIX_KEY = "chat.dungeontrain.live_chat.prefix";
    public static final String CONNECTED_KEY = "chat.dungeontrain.live_chat.connected";
    public static final String PATH_KEY = "chat.dungeontrain.live_chat.path";

    /** The icons shown before a line's author, drawn from {@link #ICON_FONT}. */
    public enum Icon {
        EYE('\uE000'),     // heard through the Eye
        TV('\uE001'),      // heard through a worn TV
        WEB('\uE002'),     // a viewer on the website
        DISCORD('\uE003'), // a Discord member
        TWITCH('\uE004');  // a Twitch viewer

        /** The icon's character in the icon font. */
        public final char glyph;

        Icon(char glyph) {
            this.glyph = glyph;
        }
    }

    /** The font the icons render in. */
    public static final ResourceLocation ICON_FONT =
            ResourceLocation.fromNamespaceAndPath("dungeontrain", "live_chat_icons");

    /** Translation key prefix that marks a system message as a void whisper. */
    static final String VOID_WHISPER_KEY_PREFIX = "discordpresence.autoresponse.";

    /** Max message length. */
    public static final int MAX_CONTENT = 500;
    /** Max author name length. */
    public static final int MAX_AUTHOR = 32;

    private LiveChatRules() {}

    /**
     * Whether the grant applies: the setting is on, the player is not a kid, and they are
     * streaming or wearing the TV.
     */
    public static boolean granted(boolean setting, boolean kid,
            boolean streaming, boolean wearingTv) {
        if (!setting || kid) return false;
        return streaming || wearingTv;
    }

    /**
     * Whether a chat line should appear in the HUD. Lines from outside the game always show.
     * Game lines are hidden when they carry a moment, mention the dev, or come from this
     * player or a player who is here (matched by UUID or by name).
     */
    public static boolean shouldShow(LiveFeedClient.ChatLine line, @Nullable UUID me,
            Set<UUID> playersHere, Set<String> namesHere) {
        if (line.fromGame()) {
            if (line.moment() != null) return false;
            if (isDevMention(line.content())) return false;
            if (line.uuid() != null) {
                if (me != null && line.uuid().equalsIgnoreCase(undashed(me))) return false;
                for (UUID p : playersHere) if (line.uuid().equalsIgnoreCase(undashed(p))) return false;
            }
            for (String n : namesHere) if (n.equalsIgnoreCase(line.author())) return false;
        }
        return true;
    }

    /**
     * The text a typed chat message carries to the relay, or {@code null} when it should not
     * be sent: empty text, slash-commands and dev mentions are not sent. The text is trimmed
     * and capped at {@link #MAX_CONTENT}.
     */
    public static @Nullable String outbound(@Nullable String typed) {
        if (typed == null) return null;
        String t = typed.strip();
        if (t.isEmpty() || t.startsWith("/") || isDevMention(t)) return null;
        return t.length() > MAX_CONTENT ? t.substring(0, MAX_CONTENT) : t;
    }

    /** English suffix on a death line's content, stripped for the fallback text. */
    static final String DEATH_SUFFIX = " while watching the stream";

    /**
     * Drop §-formatting codes and control characters, trim, and cap at {@code max}
     * characters. Null gives "".
     */
    public static String clean(@Nullable String s, int max) {
        if (s == null) return "";
        StringBuilder out = new StringBuilder(s.length());
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            if (c == '\u00A7') { i++; continue; } // §-code + the char after
            if (c < 0x20 || c == 0x7F) continue; // drop controls
            out.append(c);
        }
        String t = out.toString().strip();
        return t.length() > max ? t.substring(0, max).strip() : t;
    }

    /** Render a message as `[Live] [icon] name: content` with the name in a per-{@link LiveFeedClient.Source}
     *  colour, the separator grey and the content white. */
    public static MutableComponent line(LiveFeedClient.ChatLine line) {
        return line(line, line.content(),
                Style.EMPTY.withColor(ChatFormatting.WHITE));
    }

    /** As {@link #line(LiveFeedClient.ChatLine)}, but with the given content in
     *  {@code contentStyle}. */
    public static MutableComponent line(LiveFeedClient.ChatLine line, String content,
            Style contentStyle) {
        MutableComponent out = Component.translatable(PREFIX_KEY)
                .withStyle(ChatFormatting.DARK_GRAY);
        Icon icon = icon(line);
        if (icon != null) {
            // The icon glyph, in the icon font, white.
            out.append(Component.literal(" "))
                    .append(Component.literal(String.valueOf(icon.glyph))
                            .withStyle(s -> s.withFont(ICON_FONT).withColor(ChatFormatting.WHITE)));
        }
        return out.append(Component.literal(" " + clean(line.author(), MAX_AUTHOR))
                        .withStyle(nameColour(line.source())))
                .append(Component.literal(": ")
                        .withStyle(ChatFormatting.GRAY))
                .append(Component.literal(clean(content, MAX_CONTENT)).withStyle(contentStyle));
    }

    /**
     * Whether a death should be shown in the HUD: not when it is this player's own, nor when
     * the player who died is here.
     */
    public static boolean showDeath(LiveFeedClient.Death death, String myName, Set<String> namesHere) {
        if (death.name().equalsIgnoreCase(myName)) return false;
        for (String n : namesHere) if (n.equalsIgnoreCase(death.name())) return false;
        return true;
    }

    /**
     * The fallback text for a death line: the cleaned content minus its English suffix.
     */
    public static String deathFallback(@Nullable String content) {
        String t = clean(content, MAX_CONTENT);
        return t.endsWith(DEATH_SUFFIX) ? t.substring(0, t.length() - DEATH_SUFFIX.length()).strip() : t;
    }

    /** A grey death line under {@code key}, with the cleaned cause as its argument. */
    public static MutableComponent deathLine(String key, String cause) {
        return systemLine(Component.translatable(key, Component.literal(clean(cause, MAX_CONTENT)))
                .withStyle(ChatFormatting.GRAY));
    }

    /** {@code body} after the Live Chat prefix. */
    public static MutableComponent systemLine(Component body) {
        return Component.translatable(PREFIX_KEY).withStyle(ChatFormatting.DARK_GRAY)
                .append(Component.literal(" ")).append(body);
    }

    /**
     * Whether a page's sequence lies behind the cursor, meaning the relay restarted.
     */
    public static boolean restarted(long cursor, long pageSeq) {
        return cursor >= 0 && pageSeq >= 0 && pageSeq < cursor;
    }

    /**
     * The cursor after a poll: unchanged on an empty page, the page's sequence when there is
     * no cursor yet or the relay restarted, else the larger of the two.
     */
    public static long nextCursor(long cursor, long pageSeq) {
        if (pageSeq < 0) return cursor; // empty page — nothing to advance to
        if (cursor < 0 || restarted(cursor, pageSeq)) return pageSeq;
        return Math.max(cursor, pageSeq);
    }

    /** The author name's colour per {@link LiveFeedClient.Source}: Twitch purple, game green,
     *  the rest aqua. */
    public static ChatFormatting nameColour(LiveFeedClient.Source source) {
        return switch (source) {
            case TWITCH -> ChatFormatting.LIGHT_PURPLE;
            case GAME -> ChatFormatting.GREEN;
            case DISCORD, WEB, OTHER -> ChatFormatting.AQUA;
        };
    }

    /** The icon for a line: a {@code GAME} line shows the Eye or the TV by how it was heard
     *  ({@code via}); Discord, web and Twitch lines their own icon; other lines none. */
    public static @Nullable Icon icon(LiveFeedClient.ChatLine line) {
        return switch (line.source()) {
            case TWITCH -> Icon.TWITCH;
            case GAME -> line.via() == LiveFeedClient.Via.EYE ? Icon.EYE : Icon.TV;
            case DISCORD -> Icon.DISCORD;
            case WEB -> Icon.WEB;
            case OTHER -> null;
        };
    }

    static String undashed(UUID u) {
        return u.toString().replace("-", "");
    }

    /**
     * Whether a text contains one of the dev mention tokens, case-insensitively.
     */
    public static boolean isDevMention(@Nullable String text) {
        if (text == null || text.isEmpty()) return false;
        String lower = text.toLowerCase(Locale.ROOT);
        for (String token : DungeonTrain.MENTION_TOKENS) {
            if (lower.contains(token.toLowerCase(Locale.ROOT))) return true;
        }
        return false;
    }

    /**
     * Whether a system message is a void whisper, judged by its translation key.
     */
    public static boolean isVoidWhisper(@Nullable Component message) {
        return message != null
                && message.getContents() instanceof TranslatableContents t
                && t.getKey().startsWith(VOID_WHISPER_KEY_PREFIX);
    }

}
