package games.brennan.dungeontrain.net;

import games.brennan.dungeontrain.client.live.LiveCloseCallWatch;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.neoforge.network.handling.IPayloadContext;

/** Server → client: a close call of this player reached the stream; its viewers may gift for {@code ticks}. */
public record LiveCloseCallPacket(int ticks) implements CustomPacketPayload {

    public static final CustomPacketPayload.Type<LiveCloseCallPacket> TYPE =
        new CustomPacketPayload.Type<>(ResourceLocation.fromNamespaceAndPath("dungeontrain", "live_close_call"));

    public static final StreamCodec<FriendlyByteBuf, LiveCloseCallPacket> STREAM_CODEC =
        StreamCodec.of((buf, p) -> buf.writeVarInt(p.ticks()), buf -> new LiveCloseCallPacket(buf.readVarInt()));

    @Override
    public CustomPacketPayload.Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    /** The client's live feed watches for close-call gifts. */
    public static void handle(LiveCloseCallPacket packet, IPayloadContext ctx) {
        ctx.enqueueWork(() -> LiveCloseCallWatch.start(packet.ticks()));
    }
}
