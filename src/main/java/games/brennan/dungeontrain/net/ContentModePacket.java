/*
 * Reports the client's two content-mode switches to the server. There ContentModeMirror.report
 * records them for the sending player on the main thread.
 */
package games.brennan.dungeontrain.net;

import games.brennan.dungeontrain.event.ContentModeMirror;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.network.handling.IPayloadContext;

/** Client → server: the player's Kid Mode and Livestream settings, sent on joining and whenever either changes. */
public record ContentModePacket(boolean kid, boolean livestream) implements CustomPacketPayload {

    public static final CustomPacketPayload.Type<ContentModePacket> TYPE =
        new CustomPacketPayload.Type<>(ResourceLocation.fromNamespaceAndPath("dungeontrain", "content_mode"));

    /**
     * Two booleans in fixed order, kid first. The reader must take them in that same order,
     * because both are the same type and a swap would not fail.
     */
    public static final StreamCodec<FriendlyByteBuf, ContentModePacket> STREAM_CODEC = StreamCodec.of(
        (buf, p) -> buf.writeBoolean(p.kid()).writeBoolean(p.livestream()),
        buf -> new ContentModePacket(buf.readBoolean(), buf.readBoolean()));

    @Override
    public CustomPacketPayload.Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    public static void handle(ContentModePacket packet, IPayloadContext ctx) {
        // Does nothing when the context player is not a ServerPlayer.
        ctx.enqueueWork(() -> {
            if (ctx.player() instanceof ServerPlayer player) ContentModeMirror.report(player, packet);
        });
    }
}
