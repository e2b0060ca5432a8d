package games.brennan.dungeontrain.net;

import games.brennan.dungeontrain.event.LiveModeration;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.network.handling.IPayloadContext;

/**
 * Client to server: the client's censor masked words the player typed, with where they typed them,
 * the raw text and the matched terms. The server counts it as a strike through
 * {@link LiveModeration#strikeFromClient}, which decides whether client strikes count.
 */
public record LiveModerationStrikePacket(Source source, String text, List<String> hits) implements CustomPacketPayload {

    /** Longest text sent: a chat line. */
    public static final int MAX_TEXT = 256;
    /** Most terms sent, and the longest term. */
    public static final int MAX_HITS = 16;
    public static final int MAX_TERM = 64;

    /** Where the text was typed, with the source name the relay keeps. */
    public enum Source {
        /** The chat box. */
        CHAT("chat_client"),
        /** A book being written. */
        BOOK("book_client");

        private final String relayName;

        Source(String relayName) {
            this.relayName = relayName;
        }

        public String relayName() {
            return relayName;
        }
    }

    public LiveModerationStrikePacket {
        text = text == null ? "" : text;
        hits = hits == null ? List.of() : List.copyOf(hits);
    }

    public static final CustomPacketPayload.Type<LiveModerationStrikePacket> TYPE =
        new CustomPacketPayload.Type<>(ResourceLocation.fromNamespaceAndPath("dungeontrain", "live_moderation_strike"));

    public static final StreamCodec<FriendlyByteBuf, LiveModerationStrikePacket> STREAM_CODEC =
        StreamCodec.of(LiveModerationStrikePacket::encode, LiveModerationStrikePacket::decode);

    private static void encode(FriendlyByteBuf buf, LiveModerationStrikePacket p) {
        buf.writeVarInt(p.source.ordinal());
        buf.writeUtf(p.text.length() > MAX_TEXT ? p.text.substring(0, MAX_TEXT) : p.text, MAX_TEXT);
        List<String> hits = p.hits.stream().filter(h -> h.length() <= MAX_TERM).limit(MAX_HITS).toList();
        buf.writeVarInt(hits.size());
        for (String h : hits) buf.writeUtf(h, MAX_TERM);
    }

    private static LiveModerationStrikePacket decode(FriendlyByteBuf buf) {
        int ord = buf.readVarInt();
        String text = buf.readUtf(MAX_TEXT);
        int n = buf.readVarInt();
        if (n < 0 || n > MAX_HITS) throw new IllegalStateException("Too many terms: " + n);
        List<String> hits = new ArrayList<>(n);
        for (int i = 0; i < n; i++) hits.add(buf.readUtf(MAX_TERM));
        Source[] all = Source.values();
        return new LiveModerationStrikePacket(ord >= 0 && ord < all.length ? all[ord] : Source.CHAT, text, hits);
    }

    @Override
    public CustomPacketPayload.Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    public static void handle(LiveModerationStrikePacket packet, IPayloadContext ctx) {
        ctx.enqueueWork(() -> {
            if (ctx.player() instanceof ServerPlayer sender) {
                LiveModeration.strikeFromClient(sender, packet.source(), packet.text(), packet.hits());
            }
        });
    }
}
