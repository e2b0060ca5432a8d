package games.brennan.dungeontrain.client.chat.emoji;

import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.network.chat.Style;
import net.minecraft.network.chat.contents.PlainTextContents;
import net.minecraft.resources.ResourceLocation;

/**
 * Emoji in chat text: {@code :name:} short codes become their emoji, and Discord custom emoji
 * {@code <:name:id>} draw from their own font once {@link DiscordEmojiCache} has them (until then
 * they read {@code :name:} and their id is pending).
 */
public final class EmojiText {

    /** A converted component and the custom emoji ids still loading. */
    public record Result(Component component, Set<String> pendingIds) {}

    private static final Pattern TAG = Pattern.compile("<a?:(\\w+):(\\d+)>|:(\\w+):");
    private static final Map<String, String> SHORT_CODES = Map.of(
            "smile", "\uD83D\uDE04", "joy", "\uD83D\uDE02", "heart", "\u2764", "thumbsup", "\uD83D\uDC4D",
            "fire", "\uD83D\uDD25", "skull", "\uD83D\uDC80", "eyes", "\uD83D\uDC40", "tada", "\uD83C\uDF89");

    private EmojiText() {}

    /** The component with its emoji tags converted; the same instance when it has none. */
    public static Result convert(Component c) {
        Set<String> pending = new LinkedHashSet<>();
        MutableComponent out = convert(c, pending);
        return new Result(out == null ? c : out, pending);
    }

    /** A converted copy, or null when nothing in {@code c} changed. */
    private static MutableComponent convert(Component c, Set<String> pending) {
        MutableComponent head = null;
        if (c.getContents() instanceof PlainTextContents p && TAG.matcher(p.text()).find()) {
            head = Component.empty().withStyle(c.getStyle());
            Matcher m = TAG.matcher(p.text());
            int at = 0;
            while (m.find()) {
                if (m.start() > at) head.append(Component.literal(p.text().substring(at, m.start())).withStyle(c.getStyle()));
                head.append(m.group(2) != null ? reactionEmoji(m.group(1), m.group(2), c.getStyle(), pending)
                        : Component.literal(SHORT_CODES.getOrDefault(m.group(3), m.group())).withStyle(c.getStyle()));
                at = m.end();
            }
            if (at < p.text().length()) head.append(Component.literal(p.text().substring(at)).withStyle(c.getStyle()));
        }
        boolean changed = head != null;
        MutableComponent[] kids = new MutableComponent[c.getSiblings().size()];
        for (int i = 0; i < kids.length; i++) changed |= (kids[i] = convert(c.getSiblings().get(i), pending)) != null;
        if (!changed) return null;
        if (head == null) {
            head = c.copy();
            head.getSiblings().clear();
        }
        for (int i = 0; i < kids.length; i++) head.append(kids[i] != null ? kids[i] : c.getSiblings().get(i));
        return head;
    }

    /** A reaction's emoji: a custom one by id (its name while loading), else the named emoji. */
    public static MutableComponent reactionEmoji(String name, String id, Style style) {
        return reactionEmoji(name, id, style, new LinkedHashSet<>());
    }

    private static MutableComponent reactionEmoji(String name, String id, Style style, Set<String> pending) {
        if (id == null || id.isEmpty()) return Component.literal(SHORT_CODES.getOrDefault(name, name)).withStyle(style);
        if (DiscordEmojiCache.ready(id)) {
            return Component.literal("\uE100").withStyle(style.withFont(ResourceLocation.fromNamespaceAndPath("dungeontrain", "emoji/" + id)));
        }
        pending.add(id);
        return Component.literal(":" + name + ":").withStyle(style);
    }
}
