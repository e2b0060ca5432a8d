/*
 * Lets the client flip a held TV on or off by sending which hand holds it. The server reads the
 * stack in that hand and writes back what TvItems.withOn returns with the opposite on flag. It
 * then tells LiveTvAdvancements the new state.
 */
package games.brennan.dungeontrain.net;

import games.brennan.dungeontrain.compat.vista.TvItems;
import games.brennan.dungeontrain.event.LiveTvAdvancements;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.network.handling.IPayloadContext;

/**
 * Client → server: the player switched the TV held in {@code hand} on or off with the use key.
 * The server flips the same TV's on flag; anything else in that hand is left alone.
 */
public record TvHeldTogglePacket(InteractionHand hand) implements CustomPacketPayload {

    public static final CustomPacketPayload.Type<TvHeldTogglePacket> TYPE =
        new CustomPacketPayload.Type<>(ResourceLocation.fromNamespaceAndPath("dungeontrain", "tv_held_toggle"));

    /**
     * The hand fits in one boolean, true for OFF_HAND and false for MAIN_HAND, since
     * InteractionHand has only those two values.
     */
    public static final StreamCodec<FriendlyByteBuf, TvHeldTogglePacket> STREAM_CODEC =
        StreamCodec.of(
            (buf, packet) -> buf.writeBoolean(packet.hand() == InteractionHand.OFF_HAND),
            buf -> new TvHeldTogglePacket(buf.readBoolean() ? InteractionHand.OFF_HAND : InteractionHand.MAIN_HAND));

    @Override
    public CustomPacketPayload.Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    public static void handle(TvHeldTogglePacket packet, IPayloadContext ctx) {
        ctx.enqueueWork(() -> {
            if (!(ctx.player() instanceof ServerPlayer player)) return;
            // The stack is read on the server when the work runs. If that hand no longer holds a
            // TV by then, the packet does nothing.
            ItemStack held = player.getItemInHand(packet.hand());
            if (!TvItems.isTv(held)) return;
            // The new state is the opposite of the stack's current one, so two packets in a row
            // return the TV to where it began.
            boolean on = !TvItems.isOn(held);
            // withOn's result replaces the hand's stack, so the change holds whether withOn alters
            // the given stack or returns a new one.
            player.setItemInHand(packet.hand(), TvItems.withOn(held, on));
            // Reached only after a TV's flag was flipped, and it is given the new state.
            LiveTvAdvancements.onHeldTvToggled(player, on);
        });
    }
}
