package games.brennan.dungeontrain.net;

import games.brennan.dungeontrain.compat.vista.TvItems;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.network.handling.IPayloadContext;

/**
 * Client → server: the player chose which stream their equipped TV plays.
 *
 * <p>The server does not trust the index: it clamps it and only restamps the
 * item when the sender's head slot actually holds a TV.</p>
 */
public record TvStreamChoicePacket(int stream) implements CustomPacketPayload {

    public static final CustomPacketPayload.Type<TvStreamChoicePacket> TYPE =
        new CustomPacketPayload.Type<>(ResourceLocation.fromNamespaceAndPath("dungeontrain", "tv_stream_choice"));

    public static final StreamCodec<FriendlyByteBuf, TvStreamChoicePacket> STREAM_CODEC =
        StreamCodec.of(
            (buf, packet) -> buf.writeVarInt(packet.stream()),
            buf -> new TvStreamChoicePacket(clamp(buf.readVarInt())));

    /** Streams 1 and 2 pass through; anything else becomes 0. */
    static int clamp(int v) {
        return v == 1 || v == 2 ? v : 0;
    }

    @Override
    public CustomPacketPayload.Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    public static void handle(TvStreamChoicePacket packet, IPayloadContext ctx) {
        ctx.enqueueWork(() -> {
            if (!(ctx.player() instanceof ServerPlayer player)) return;
            ItemStack head = player.getItemBySlot(EquipmentSlot.HEAD);
            if (!TvItems.isTv(head)) return;
            player.setItemSlot(EquipmentSlot.HEAD, TvItems.withStream(head, clamp(packet.stream())));
        });
    }
}
