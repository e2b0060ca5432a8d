package games.brennan.dungeontrain.event;

import games.brennan.dungeontrain.discord.MilestoneAdvancementReporter;
import games.brennan.dungeontrain.net.LiveMomentPacket;
import games.brennan.dungeontrain.net.relay.LiveFeedClient;
import games.brennan.dungeontrain.player.LiveStreamers;

import java.util.List;
import java.util.Optional;

import net.minecraft.advancements.AdvancementHolder;
import net.minecraft.advancements.DisplayInfo;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.network.PacketDistributor;

import org.jetbrains.annotations.Nullable;

/**
 * Server end of the live observer: turns gameplay moments of live streamers into packets for
 * their client.
 */
public final class LiveMomentEvents {

    /** Maximum length of a book excerpt before it is cut. */
    static final int EXCERPT_CHARS = 200;

    private LiveMomentEvents() {}

    /** Whether {@code player} is a live streamer on this server. */
    public static boolean isLiveStreamer(ServerPlayer player) {
        return LiveStreamers.isStreamer(player.server, player.getUUID());
    }

    /** Shares an earned advancement with a live streamer's client. */
    public static void onAdvancement(ServerPlayer player, AdvancementHolder advancement) {
        if (!sharesAdvancement(advancement.id(), advancement.value().display())) return;
        if (!isLiveStreamer(player)) return;
        share(player, LiveFeedClient.MomentKind.ADVANCEMENT,
                MilestoneAdvancementReporter.advancementTitle(advancement).getString(), "", null);
    }

    /** Shares a signed book's title and excerpt with a live streamer's client. */
    public static void onBookSigned(ServerPlayer player, String title, List<String> pages) {
        if (!isLiveStreamer(player)) return;
        share(player, LiveFeedClient.MomentKind.BOOK, title == null ? "" : title.strip(), excerpt(pages), null);
    }

    /** Sends one moment to the player's client. */
    public static void share(ServerPlayer player, LiveFeedClient.MomentKind kind,
                             String title, String excerpt, @Nullable byte[] png) {
        PacketDistributor.sendToPlayer(player, new LiveMomentPacket(kind, title, excerpt, png));
    }

    /**
     * Whether an advancement is shared: the mod's own {@code editor/} advancements never are,
     * others only when they announce to chat.
     */
    static boolean sharesAdvancement(ResourceLocation id, Optional<DisplayInfo> display) {
        if (id.getNamespace().equals("dungeontrain") && id.getPath().startsWith("editor/")) return false;
        return display.isPresent() && display.get().shouldAnnounceChat();
    }

    /**
     * The first written page, flattened to one line and cut at a word boundary near
     * {@link #EXCERPT_CHARS}; an ellipsis marks text left out.
     */
    static String excerpt(@Nullable List<String> pages) {
        if (pages == null) return "";
        List<String> written = pages.stream().filter(p -> p != null && !p.isBlank()).toList();
        if (written.isEmpty()) return "";
        // One line, however the page arranged its paragraphs.
        String flat = written.get(0).replaceAll("\\s+", " ").strip();
        if (flat.length() > EXCERPT_CHARS) {
            int cut = flat.lastIndexOf(' ', EXCERPT_CHARS);
            return withEllipsis(cut > EXCERPT_CHARS / 2 ? flat.substring(0, cut) : flat.substring(0, EXCERPT_CHARS));
        }
        // Further pages were left out.
        return written.size() > 1 ? withEllipsis(flat) : flat;
    }

    /** Drops trailing punctuation and appends an ellipsis. */
    static String withEllipsis(String text) {
        return text.strip().replaceAll("[.,;:]+$", "") + "\u2026";
    }
}
