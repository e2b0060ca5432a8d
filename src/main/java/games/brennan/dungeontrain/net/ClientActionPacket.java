/*
 * Passes a short action name from client to server, where it fires the GAMEPLAY_ACTION advancement
 * trigger for the sending player on the main thread.
 */
package games.brennan.dungeontrain.net;

import games.brennan.dungeontrain.advancement.ModAdvancementTriggers;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.network.handling.IPayloadContext;

/** Client → server: the player did something only the client sees (e.g. gifted a Live Eye), a gameplay action. */
public record ClientActionPacket(String action) implements CustomPacketPayload {

    public static final CustomPacketPayload.Type<ClientActionPacket> TYPE =
        new CustomPacketPayload.Type<>(ResourceLocation.fromNamespaceAndPath("dungeontrain", "client_action"));

    /**
     * Both sides cap the name at 64 characters. writeUtf with a cap throws on a longer string, and
     * readUtf with the cap rejects longer input from the wire.
     */
    public static final StreamCodec<FriendlyByteBuf, ClientActionPacket> STREAM_CODEC =
        StreamCodec.of((buf, p) -> buf.writeUtf(p.action(), 64), buf -> new ClientActionPacket(buf.readUtf(64)));

    @Override
    public CustomPacketPayload.Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    public static void handle(ClientActionPacket packet, IPayloadContext ctx) {
        ctx.enqueueWork(() -> {
            // Only a ServerPlayer sender can fire the trigger; otherwise the packet is dropped.
            if (ctx.player() instanceof ServerPlayer player) {
                ModAdvancementTriggers.GAMEPLAY_ACTION.get().trigger(player, packet.action());
            }
        });
    }
}
