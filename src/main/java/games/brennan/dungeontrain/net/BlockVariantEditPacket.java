/*
 * Carries one edit of the block-variant menu from client to server, where
 * BlockVariantMenuController.applyEdit runs it on the server's main thread. STREAM_CODEC writes
 * and reads the record's six fields in one fixed order, and the menu action travels as its ordinal
 * in Op.
 */
package games.brennan.dungeontrain.net;

import games.brennan.dungeontrain.editor.BlockVariantMenuController;
import net.minecraft.core.BlockPos;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.network.handling.IPayloadContext;

/**
 * Client → server: one action in the block-variant menu on cell {@code localPos} of plot {@code variantId};
 * {@code entryIndex} picks the row, {@code delta} carries a step, ordinal, mask or value, and
 * {@code stateString} a painting id, condition value or target token.
 */
public record BlockVariantEditPacket(String variantId, BlockPos localPos, Op op, int entryIndex, int delta, String stateString)
        implements CustomPacketPayload {

    /**
     * These constants are sent by ordinal, so both sides must hold the same ones in the same
     * order. Inserting or reordering a constant anywhere but the end changes what every later
     * number means.
     */
    public enum Op {
        ADD, REMOVE, CLEAR, REPLACE_WITH_HELD, BUMP_WEIGHT, SET_WEIGHT, SET_ROTATION_MODE, SET_ROTATION_DIRS,
        SET_HALF_MODE, SET_ACTIVE_MODE, SET_CONNECT_MODE, SET_CONNECT_ARMS, SET_GROWTH, SET_PAINTING,
        BUMP_DIFF_MIN, SET_DIFF_MIN, SET_DIFF_MAX, BUMP_DIFF_MAX, ADD_COND_VALUE, REMOVE_COND_VALUE,
        TOGGLE_COND_VALUE, SET_COND_TARGET, CLEAR_COND, CYCLE_LOCK_ID, CYCLE_COPY_ROLL, CYCLE_COPY_SCOPE,
        SET_SPAN_MODE, COPY, COPY_GROUP_ENTRY, PREVIEW_ENTRY, OPEN_LINKED_CONTAINER
    }

    public static final CustomPacketPayload.Type<BlockVariantEditPacket> TYPE =
        new CustomPacketPayload.Type<>(ResourceLocation.fromNamespaceAndPath("dungeontrain", "block_variant_edit"));

    /**
     * Fields go out in this order: id, x, y, z, op ordinal, entry index, delta, state string. The
     * reader's constructor arguments must keep that order, because Java evaluates them left to
     * right.
     */
    public static final StreamCodec<FriendlyByteBuf, BlockVariantEditPacket> STREAM_CODEC = StreamCodec.of(
        (buf, p) -> {
            buf.writeUtf(p.variantId());
            buf.writeVarInt(p.localPos().getX()).writeVarInt(p.localPos().getY()).writeVarInt(p.localPos().getZ());
            buf.writeVarInt(p.op().ordinal()).writeVarInt(p.entryIndex()).writeVarInt(p.delta());
            buf.writeUtf(p.stateString());
        },
        buf -> new BlockVariantEditPacket(buf.readUtf(), new BlockPos(buf.readVarInt(), buf.readVarInt(), buf.readVarInt()),
            Op.values()[buf.readVarInt()], buf.readVarInt(), buf.readVarInt(), buf.readUtf()));

    @Override
    public CustomPacketPayload.Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    /**
     * enqueueWork moves the edit onto the main thread. A context player that is not a ServerPlayer
     * drops the packet.
     */
    public static void handle(BlockVariantEditPacket packet, IPayloadContext ctx) {
        ctx.enqueueWork(() -> {
            if (ctx.player() instanceof ServerPlayer player) BlockVariantMenuController.applyEdit(player, packet);
        });
    }
}
