/*
 * Sends the block-variant menu's full state for one cell from server to client, where handle
 * passes it to BlockVariantMenuScreen.sync. write and read walk the same field order: plot key,
 * cell position, an entry count, then each Entry's nineteen fields, the lock id, three vectors as
 * raw double bits, and finally the copy and support flags. Nullable strings cross the wire as ""
 * and come back as null through orEmpty and orNull. An empty plot key marks the close signal that
 * empty() builds.
 */
package games.brennan.dungeontrain.net;

import java.util.ArrayList;
import java.util.List;

import javax.annotation.Nullable;

import games.brennan.dungeontrain.client.menu.blockvariant.BlockVariantMenuScreen;
import net.minecraft.core.BlockPos;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.network.handling.IPayloadContext;

/**
 * Server → client: the block-variant menu's state for one cell (its rows and settings, and where the menu
 * floats), or {@link #empty()} to close the menu.
 */
public record BlockVariantSyncPacket(String plotKey, BlockPos localPos, List<Entry> entries, int lockId, Vec3 anchor, Vec3 right,
                                     Vec3 up, byte copyRollOrdinal, boolean supportsCopySettings, byte copyScopeOrdinal, byte span,
                                     boolean supportsConnectMode, boolean supportsGrowth) implements CustomPacketPayload {

    /** One row as the menu shows it. */
    public record Entry(String blockState, @Nullable String beNbtSnbt, int weight, byte rotationModeOrdinal, byte rotationDirMask,
                        @Nullable String linkedLootPrefabId, @Nullable String entityId, byte halfModeOrdinal, int diffMin,
                        int diffMax, int groupRef, boolean refLive, byte activeModeOrdinal, byte connectOrdinal, int growth,
                        String paintingId, String condition, boolean conditionLive, String conditionGroupValues) {}

    /**
     * The empty plot key is what isEmpty tests. Every other field here is a zero vector, a zero or
     * false.
     */
    public static BlockVariantSyncPacket empty() {
        return new BlockVariantSyncPacket("", BlockPos.ZERO, List.of(), 0, Vec3.ZERO, Vec3.ZERO, Vec3.ZERO,
            (byte) 0, false, (byte) 0, (byte) 0, false, false);
    }

    /**
     * Only the plot key decides emptiness, so a real sync must carry a non-empty plot key or it
     * would look like the close signal.
     */
    public boolean isEmpty() {
        return plotKey.isEmpty();
    }

    public static final CustomPacketPayload.Type<BlockVariantSyncPacket> TYPE =
        new CustomPacketPayload.Type<>(ResourceLocation.fromNamespaceAndPath("dungeontrain", "block_variant_sync"));

    public static final StreamCodec<FriendlyByteBuf, BlockVariantSyncPacket> STREAM_CODEC =
        StreamCodec.of(BlockVariantSyncPacket::write, BlockVariantSyncPacket::read);

    private static void write(FriendlyByteBuf buf, BlockVariantSyncPacket p) {
        buf.writeUtf(p.plotKey);
        buf.writeVarInt(p.localPos.getX()).writeVarInt(p.localPos.getY()).writeVarInt(p.localPos.getZ());
        buf.writeVarInt(p.entries.size());
        for (Entry e : p.entries) {
            // The nullable SNBT, loot-prefab id and entity id go out as "". An empty string and
            // null are therefore the same on the wire, and both read back as null.
            buf.writeUtf(e.blockState()).writeUtf(orEmpty(e.beNbtSnbt())).writeVarInt(e.weight());
            buf.writeByte(e.rotationModeOrdinal()).writeByte(e.rotationDirMask());
            buf.writeUtf(orEmpty(e.linkedLootPrefabId())).writeUtf(orEmpty(e.entityId())).writeByte(e.halfModeOrdinal());
            buf.writeVarInt(e.diffMin()).writeVarInt(e.diffMax()).writeVarInt(e.groupRef()).writeBoolean(e.refLive());
            buf.writeByte(e.activeModeOrdinal()).writeByte(e.connectOrdinal()).writeVarInt(e.growth());
            // blockState and these three strings are written as they are, without orEmpty, so none
            // of them may be null here; writeUtf cannot take a null.
            buf.writeUtf(e.paintingId()).writeUtf(e.condition()).writeBoolean(e.conditionLive()).writeUtf(e.conditionGroupValues());
        }
        buf.writeVarInt(p.lockId);
        // Each vector takes three 8-byte longs. doubleToLongBits keeps every bit, so the client
        // gets back the exact double the server had.
        for (Vec3 v : List.of(p.anchor, p.right, p.up)) {
            buf.writeLong(Double.doubleToLongBits(v.x)).writeLong(Double.doubleToLongBits(v.y)).writeLong(Double.doubleToLongBits(v.z));
        }
        buf.writeByte(p.copyRollOrdinal).writeBoolean(p.supportsCopySettings).writeByte(p.copyScopeOrdinal).writeByte(p.span);
        buf.writeBoolean(p.supportsConnectMode).writeBoolean(p.supportsGrowth);
    }

    private static BlockVariantSyncPacket read(FriendlyByteBuf buf) {
        String key = buf.readUtf();
        BlockPos pos = new BlockPos(buf.readVarInt(), buf.readVarInt(), buf.readVarInt());
        int n = buf.readVarInt();
        List<Entry> entries = new ArrayList<>(n);
        for (int i = 0; i < n; i++) {
            // Constructor arguments are evaluated left to right, so this call reads the entry's
            // fields in write order. Moving one argument shifts every field after it.
            entries.add(new Entry(buf.readUtf(), orNull(buf.readUtf()), buf.readVarInt(), buf.readByte(), buf.readByte(),
                orNull(buf.readUtf()), orNull(buf.readUtf()), buf.readByte(), buf.readVarInt(), buf.readVarInt(),
                buf.readVarInt(), buf.readBoolean(), buf.readByte(), buf.readByte(), buf.readVarInt(), buf.readUtf(),
                buf.readUtf(), buf.readBoolean(), buf.readUtf()));
        }
        int lockId = buf.readVarInt();
        Vec3[] v = new Vec3[3];
        for (int i = 0; i < 3; i++) {
            v[i] = new Vec3(Double.longBitsToDouble(buf.readLong()), Double.longBitsToDouble(buf.readLong()),
                Double.longBitsToDouble(buf.readLong()));
        }
        // The trailing byte and boolean reads are also ordered by argument position and must match
        // the last two write lines.
        return new BlockVariantSyncPacket(key, pos, entries, lockId, v[0], v[1], v[2], buf.readByte(), buf.readBoolean(),
            buf.readByte(), buf.readByte(), buf.readBoolean(), buf.readBoolean());
    }

    private static String orEmpty(@Nullable String s) {
        return s == null ? "" : s;
    }

    @Nullable
    private static String orNull(String s) {
        // Turns the "" that orEmpty wrote back into null.
        return s.isEmpty() ? null : s;
    }

    @Override
    public CustomPacketPayload.Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    /** On the client: the menu opens on (or follows) the synced cell, or closes. */
    public static void handle(BlockVariantSyncPacket packet, IPayloadContext ctx) {
        // enqueueWork runs the screen update on the client's main thread.
        ctx.enqueueWork(() -> BlockVariantMenuScreen.sync(packet));
    }
}
