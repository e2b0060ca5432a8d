/*
 * Tells the server that the player accepted a Live Eye gift. On the main thread the server passes
 * the gift id and the channel to LiveGiftServer.onAccept.
 */
package games.brennan.dungeontrain.net;

import games.brennan.dungeontrain.event.LiveGiftServer;
import games.brennan.dungeontrain.net.relay.LiveFeedClient;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.network.handling.IPayloadContext;

/** Client → server: the player accepted a viewer's Live Eye gift, from the dev channel or the live one. */
public record LiveGiftAcceptPacket(String giftId, boolean dev) implements CustomPacketPayload {

    public static final CustomPacketPayload.Type<LiveGiftAcceptPacket> TYPE =
        new CustomPacketPayload.Type<>(ResourceLocation.fromNamespaceAndPath("dungeontrain", "live_gift_accept"));

    /**
     * The gift id is capped at 64 characters in both directions, the same length
     * LiveFeedClient.isGiftId allows. The channel travels as one boolean, true for DEV.
     */
    public static final StreamCodec<FriendlyByteBuf, LiveGiftAcceptPacket> STREAM_CODEC = StreamCodec.of(
        (buf, p) -> buf.writeUtf(p.giftId(), 64).writeBoolean(p.dev()),
        buf -> new LiveGiftAcceptPacket(buf.readUtf(64), buf.readBoolean()));

    @Override
    public CustomPacketPayload.Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    public static void handle(LiveGiftAcceptPacket packet, IPayloadContext ctx) {
        ctx.enqueueWork(() -> {
            if (ctx.player() instanceof ServerPlayer player) {
                // Maps the boolean back to a channel: true becomes DEV and false becomes LIVE.
                LiveGiftServer.onAccept(player, packet.giftId(),
                    packet.dev() ? LiveFeedClient.Channel.DEV : LiveFeedClient.Channel.LIVE);
            }
        });
    }
}
