/*
 * Carries one key press of the block-variant menu from client to server. The handler turns COPY
 * into a crosshair copy, and OPEN or CLOSE into a toggle call with true or false.
 */
package games.brennan.dungeontrain.net;

import games.brennan.dungeontrain.editor.BlockVariantMenuController;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.network.handling.IPayloadContext;

/** Client → server: the player pressed a block-variant key: open or close the menu, or copy the cell under the crosshair. */
public record BlockVariantKeyPacket(Key key) implements CustomPacketPayload {

    /**
     * Encoded by ordinal, so the order of these three constants is part of the wire format.
     */
    public enum Key { OPEN, CLOSE, COPY }

    public static final CustomPacketPayload.Type<BlockVariantKeyPacket> TYPE =
        new CustomPacketPayload.Type<>(ResourceLocation.fromNamespaceAndPath("dungeontrain", "block_variant_key"));

    public static final StreamCodec<FriendlyByteBuf, BlockVariantKeyPacket> STREAM_CODEC = StreamCodec.of(
        (buf, p) -> buf.writeVarInt(p.key().ordinal()), buf -> new BlockVariantKeyPacket(Key.values()[buf.readVarInt()]));

    @Override
    public CustomPacketPayload.Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    /**
     * Runs on the server's main thread. OPEN passes true and CLOSE passes false, so toggle is told
     * which way to go rather than receiving the same call for both keys.
     */
    public static void handle(BlockVariantKeyPacket packet, IPayloadContext ctx) {
        ctx.enqueueWork(() -> {
            if (!(ctx.player() instanceof ServerPlayer player)) return;
            if (packet.key() == Key.COPY) BlockVariantMenuController.copyAtCrosshair(player);
            else BlockVariantMenuController.toggle(player, packet.key() == Key.OPEN);
        });
    }
}
