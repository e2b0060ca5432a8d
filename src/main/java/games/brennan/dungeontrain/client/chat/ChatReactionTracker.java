package games.brennan.dungeontrain.client.chat;

import games.brennan.dungeontrain.client.chat.emoji.DiscordEmojiCache;
import games.brennan.dungeontrain.client.chat.emoji.EmojiText;
import games.brennan.dungeontrain.discord.chat.ChatReaction;
import games.brennan.dungeontrain.discord.chat.ChatReactionEvent;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.minecraft.ChatFormatting;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.ChatScreen;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.HoverEvent;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.network.chat.Style;

import org.jetbrains.annotations.Nullable;

public final class ChatReactionTracker {

    /** Most tracked lines kept for re-edit. */
    private static final int MAX_LINES = 300;
    /** Recent lines kept so a later read can be matched to its line. */
    private static final int MAX_RECENT = 100;
    /** How far back a flush read can be matched against a printed line. */
    private static final long BIND_WINDOW_MS = 60_000;
    /** Notice snippet length (code points). */
    private static final int SNIPPET = 24;

    /** Notice shown on the local echo when someone else reacts to my message. */
    public static final String NOTICE_KEY = "chat.dungeontrain.discord_react.notice";

    /**
     * One printed line, kept so reactions can be redrawn in place and native emoji can
     * swap in later. {@link #source} stays the raw tag-string component; {@link #shown} is
     * the current emoji-converted copy that is also the live chat line's content object.
     */
    private static final class Line {
        Component source;
        Component shown;
        /** Converted copies are re-converted when this emoji warms up (mutable for that). */
        Set<String> pendingEmoji;
        /** Mine only — gates the reaction notice (and its snippet). */
        final boolean mine;
        final String snippet;
        List<ChatReaction> reactions = List.of();

        Line(Component source, Component shown, Set<String> pendingEmoji, boolean mine, String snippet) {
            this.source = source;
            this.shown = shown;
            this.pendingEmoji = pendingEmoji;
            this.mine = mine;
            this.snippet = snippet;
        }
    }

    /** An inbound player line that has rendered but not yet matched a message id. */
    private record Recent(UUID sender, String raw, Component source, Component shown, Set<String> pending, long atMs) {}

    /** Insertion-ordered and capped: oldest drop first. */
    private static final Map<String, Line> LINES = new LinkedHashMap<>(64, 0.75f, false) {
        @Override
        protected boolean removeEldestEntry(Map.Entry<String, Line> eldest) {
            return size() > MAX_LINES;
        }
    };

    /** Newest first; bounded by count and by {@link #BIND_WINDOW_MS}. */
    private static final List<Recent> RECENT = new ArrayList<>();

    /** Suffix for the anonymous emoji-pending lines. */
    private static long anonCounter;

    private static boolean listening;

    private ChatReactionTracker() {}

    /**
     * An inbound player line: emoji-convert and remember the line against its sender,
     * ready to bind to its message id when the flush read lands.
     *
     * @return the component to print (converted when emoji were resolvable)
     */
    public static Component onPlayerChat(UUID sender, String raw, Component display) {
        ensureListening();
        EmojiText.Result r = EmojiText.convert(display);
        Component shown = r.component() == display ? display.copy() : r.component();
        RECENT.add(0, new Recent(sender, raw, display, shown, r.pendingIds(), System.currentTimeMillis()));
        while (RECENT.size() > MAX_RECENT) RECENT.remove(RECENT.size() - 1);
        return shown;
    }

    /**
     * A spectator/system line the mod didn't author: convert but don't track — without a
     * message id there is no edit or reaction. Pending anonymous lines only linger until
     * their emoji warms up.
     */
    public static Component onOtherChat(Component display) {
        ensureListening();
        EmojiText.Result r = EmojiText.convert(display);
        if (!r.pendingIds().isEmpty()) {
            LINES.put("e:" + anonCounter++,
                new Line(display, r.component(), r.pendingIds(), false, ""));
        }
        return r.component();
    }

    /**
     * The flush read returned this message id + raw for one of the inbound lines: move the
     * matching recent line into the keyed map so reactions can edit it. No match (outside
     * the window, or never tracked) leaves it untracked.
     */
    public static void bind(String messageId, UUID sender, String raw) {
        long now = System.currentTimeMillis();
        Iterator<Recent> it = RECENT.iterator();
        while (it.hasNext()) {
            Recent r = it.next();
            if (now - r.atMs() > BIND_WINDOW_MS) return; // newest-first: nothing older matches
            if (r.sender().equals(sender) && r.raw().equals(raw)) {
                it.remove();
                LINES.put("d:" + messageId,
                    new Line(r.source(), r.shown(), r.pending(), sender.equals(me()), snippet(raw)));
                return;
            }
        }
    }

    /**
     * Print an authored chat line: emoji-convert, track under its message id, and print the
     * converted component so the chat line's content matches the tracked {@code shown}.
     */
    public static void printDiscordLine(String messageId, Component line) {
        ensureListening();
        EmojiText.Result r = EmojiText.convert(line);
        Component shown = r.component() == line ? line.copy() : r.component();
        LINES.put("d:" + messageId,
            new Line(line, shown, r.pendingIds(), true, snippet(line.getString())));
        Minecraft.getInstance().gui.getChat().addMessage(shown);
    }

    /**
     * Track a chat line sent from the at-prompt under {@code seq} and convert it for printing.
     *
     * @return the converted component to print
     */
    public static Component printLive(long seq, Component line, boolean mine, String content) {
        ensureListening();
        EmojiText.Result r = EmojiText.convert(line);
        Component shown = r.component() == line ? line.copy() : r.component();
        LINES.put("live:" + seq, new Line(line, shown, r.pendingIds(), mine, snippet(content)));
        return shown;
    }

    /** Hook for the flush path: a read returned this line's reactions (empty strips them). */
    public static void applyDiscord(String messageId, List<ChatReaction> reactions, @Nullable ChatReactionEvent event) {
        apply("d:" + messageId, reactions, event);
    }

    /** Hook for the bridge callbacks, keyed by the at-prompt sequence. */
    public static void applyLive(long seq, List<ChatReaction> reactions, @Nullable ChatReactionEvent event) {
        apply("live:" + seq, reactions, event);
    }

    /**
     * Forget every {@code live:*} line, so a tracked line that is no longer printed does not
     * get redrawn later.
     */
    public static void forgetLive() {
        LINES.keySet().removeIf(k -> k.startsWith("live:"));
    }

    /** Forget everything. */
    public static void reset() {
        LINES.clear();
        RECENT.clear();
    }

    private static void apply(String key, List<ChatReaction> reactions, @Nullable ChatReactionEvent event) {
        Line line = LINES.get(key);
        if (line == null) return;
        line.reactions = List.copyOf(reactions);
        int age = redraw(line);
        if (event == null || !event.isAdd() || !line.mine) return;
        Minecraft mc = Minecraft.getInstance();
        // Chat open: the line is already in view.
        if (mc.screen instanceof ChatScreen) return;
        // A fresh line is still visible on its own; only lingering ones need a nudge.
        if (age >= 0 && age < 200) return;
        MutableComponent emoji = EmojiText.reactionEmoji(event.name(), event.id(), Style.EMPTY);
        Component notice = Component.translatable(NOTICE_KEY, event.userName(), emoji, line.snippet)
            .withStyle(ChatFormatting.GRAY);
        mc.gui.getChat().addMessage(EmojiText.convert(notice).component());
    }

    /**
     * Re-edit the live local line of at-prompt message {@code seq} in place with {@code next},
     * keeping the reaction chips. Only a {@code live:} line can be edited; anything else
     * returns false so the caller reprints.
     *
     * @return whether a live line was re-edited in place
     */
    public static boolean replaceLive(long seq, Component next) {
        Line line = LINES.get("live:" + seq);
        if (line == null) return false;
        line.source = next;
        // redraw re-converts and refreshes the pending set for the new source.
        return redraw(line) >= 0;
    }

    /**
     * Re-render one line from {@link Line#source} with its chips, swapping the live chat
     * line's content in place. Rebuilt from source every time so stale chips never accumulate.
     *
     * @return the line's age in ticks after swapping (-1 if gone)
     */
    private static int redraw(Line line) {
        EmojiText.Result r = EmojiText.convert(line.source);
        line.pendingEmoji = r.pendingIds();
        Component next = withChips(
            r.component() == line.source ? line.source.copy() : r.component(), line.reactions);
        int age = ChatLineEditor.replace(line.shown, next);
        line.shown = next;
        return age;
    }

    /** Reaction chips appended after the message body — `[<emoji> 2]` hovering the reactors. */
    static Component withChips(Component base, List<ChatReaction> reactions) {
        if (reactions.isEmpty()) return base;
        MutableComponent out = Component.empty().append(base);
        for (ChatReaction r : reactions) {
            if (r.count() <= 0) continue; // no chip for an empty reaction
            String who = String.join(", ", r.users());
            int unnamed = r.count() - r.users().size();
            if (unnamed > 0) who = who.isEmpty() ? "+" + unnamed : who + " +" + unnamed;
            Style chip = Style.EMPTY.withColor(ChatFormatting.DARK_GRAY)
                .withHoverEvent(new HoverEvent(HoverEvent.Action.SHOW_TEXT, Component.literal(who)));
            out.append(Component.literal(" [").withStyle(chip))
                .append(EmojiText.reactionEmoji(r.name(), r.id(), chip))
                .append(Component.literal(" " + r.count() + "]").withStyle(chip));
        }
        return out;
    }

    private static void onEmojiLoaded(String id) {
        List<Map.Entry<String, Line>> waiting = new ArrayList<>();
        for (Map.Entry<String, Line> e : LINES.entrySet()) {
            if (e.getValue().pendingEmoji.contains(id)) waiting.add(e);
        }
        for (Map.Entry<String, Line> e : waiting) {
            redraw(e.getValue()); // re-converts from source — emoji swaps in place
            // Anonymous lines had no key and exist only for the warm-up: drop them now.
            if (e.getKey().startsWith("e:") && e.getValue().pendingEmoji.isEmpty()) {
                LINES.remove(e.getKey());
            }
        }
        for (int i = 0; i < RECENT.size(); i++) {
            Recent r = RECENT.get(i);
            if (!r.pending().contains(id)) continue;
            EmojiText.Result c = EmojiText.convert(r.source());
            Component next = c.component() == r.source() ? r.source().copy() : c.component();
            ChatLineEditor.replace(r.shown(), next);
            RECENT.set(i, new Recent(r.sender(), r.raw(), r.source(), next, c.pendingIds(), r.atMs()));
        }
    }

    private static void ensureListening() {
        if (listening) return;
        listening = true;
        DiscordEmojiCache.addListener(ChatReactionTracker::onEmojiLoaded);
    }

    @Nullable
    private static UUID me() {
        Minecraft mc = Minecraft.getInstance();
        return mc.player != null ? mc.player.getUUID() : null;
    }

    /** A snippet of the line body for notices — never echoed into an edit. */
    static String snippet(String text) {
        String t = text == null ? "" : text.strip();
        int cut = t.offsetByCodePoints(0, Math.min(SNIPPET, t.codePointCount(0, t.length())));
        return cut < t.length() ? t.substring(0, cut) + "\u2026" : t;
    }

    /** Snapshot of the current keys. */
    static Set<String> keys() {
        return new HashSet<>(LINES.keySet());
    }
}
