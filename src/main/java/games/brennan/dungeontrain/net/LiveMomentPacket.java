/*
 * Carries one moment of play from the server to the streaming client, which posts it to the relay
 * through LiveFeedClient.moment. The codec sends the kind by ordinal, then the two texts, then the
 * optional PNG as a length followed by its bytes, with -1 standing for no image. The client
 * handler drops the moment when it is not streaming.
 */
package games.brennan.dungeontrain.net;

import games.brennan.dungeontrain.client.live.LiveChatBridge;
import games.brennan.dungeontrain.client.live.LiveStreamController;
import games.brennan.dungeontrain.net.relay.LiveFeedClient;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.neoforge.network.handling.IPayloadContext;

import org.jetbrains.annotations.Nullable;

/** Server → a streamer's client: a moment of their play (an advancement, a signed book) for the stream. */
public record LiveMomentPacket(LiveFeedClient.MomentKind kind, String title, String excerpt, @Nullable byte[] png)
        implements CustomPacketPayload {

    public static final CustomPacketPayload.Type<LiveMomentPacket> TYPE =
        new CustomPacketPayload.Type<>(ResourceLocation.fromNamespaceAndPath("dungeontrain", "live_moment"));

    public static final StreamCodec<FriendlyByteBuf, LiveMomentPacket> STREAM_CODEC =
        StreamCodec.of(LiveMomentPacket::encode, LiveMomentPacket::decode);

    private static void encode(FriendlyByteBuf buf, LiveMomentPacket p) {
        buf.writeVarInt(p.kind().ordinal());
        buf.writeUtf(p.title());
        buf.writeUtf(p.excerpt());
        // -1 marks a missing image, so decode can tell null from an empty array, which is sent as
        // length 0.
        buf.writeVarInt(p.png() == null ? -1 : p.png().length);
        // Bytes go out one at a time; the count written just above tells the reader how many to
        // take.
        if (p.png() != null) for (byte b : p.png()) buf.writeByte(b);
    }

    private static LiveMomentPacket decode(FriendlyByteBuf buf) {
        LiveFeedClient.MomentKind kind = LiveFeedClient.MomentKind.values()[buf.readVarInt()];
        String title = buf.readUtf();
        String excerpt = buf.readUtf();
        int length = buf.readVarInt();
        // A negative length leaves png null, and the loop below then runs zero times, so the null
        // array is never indexed. For example, length -1 gives null and no reads, while length 0
        // gives an empty array.
        byte[] png = length < 0 ? null : new byte[length];
        for (int i = 0; i < length; i++) png[i] = buf.readByte();
        return new LiveMomentPacket(kind, title, excerpt, png);
    }

    @Override
    public CustomPacketPayload.Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    /** The client posts it to its stream's room at the relay, while it streams. */
    public static void handle(LiveMomentPacket packet, IPayloadContext ctx) {
        ctx.enqueueWork(() -> {
            LiveStreamController stream = LiveStreamController.get();
            // Checked on the client's main thread when the packet arrives. A moment that arrives
            // after streaming stopped is dropped without any call to the relay.
            if (!stream.streaming()) return;
            // The relay base and the stream's token pick the room. The call runs in the
            // background, and its Result is not used here.
            LiveFeedClient.moment(LiveChatBridge.base(false), stream.streamToken(), packet.kind(), packet.title(),
                    packet.excerpt(), packet.png());
        });
    }
}
