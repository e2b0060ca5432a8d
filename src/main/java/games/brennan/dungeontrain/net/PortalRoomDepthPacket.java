/*
 * Sends the bounds of one carriage room from server to client, where ClientPortalRoomDepth.add
 * takes it on the main thread. contains then tests points against that box.
 */
package games.brennan.dungeontrain.net;

import games.brennan.dungeontrain.client.ClientPortalRoomDepth;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.neoforge.network.handling.IPayloadContext;

/**
 * Server → client: the bounds of a carriage room in the twin space (min inclusive, max exclusive), so the
 * client knows the room the camera stands in.
 */
public record PortalRoomDepthPacket(int minX, int minY, int minZ, int maxX, int maxY, int maxZ)
        implements CustomPacketPayload {

    public static final CustomPacketPayload.Type<PortalRoomDepthPacket> TYPE =
        new CustomPacketPayload.Type<>(ResourceLocation.fromNamespaceAndPath("dungeontrain", "portal_room_depth"));

    public static final StreamCodec<FriendlyByteBuf, PortalRoomDepthPacket> STREAM_CODEC = StreamCodec.of(
        (buf, p) -> {
            // The six ints go out in min-then-max order, and the reader's constructor arguments
            // take them back in that same order.
            for (int v : new int[] {p.minX, p.minY, p.minZ, p.maxX, p.maxY, p.maxZ}) buf.writeVarInt(v);
        },
        buf -> new PortalRoomDepthPacket(buf.readVarInt(), buf.readVarInt(), buf.readVarInt(),
            buf.readVarInt(), buf.readVarInt(), buf.readVarInt()));

    @Override
    public CustomPacketPayload.Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    /**
     * Each axis is inclusive at its minimum and exclusive at its maximum. With minX 0 and maxX 5,
     * x 4.99 is inside and x 5.0 is not. A box whose minimum is not below its maximum on some axis
     * contains no point.
     */
    public boolean contains(double x, double y, double z) {
        return x >= minX && x < maxX && y >= minY && y < maxY && z >= minZ && z < maxZ;
    }

    public static void handle(PortalRoomDepthPacket packet, IPayloadContext ctx) {
        ctx.enqueueWork(() -> ClientPortalRoomDepth.add(packet));
    }
}
