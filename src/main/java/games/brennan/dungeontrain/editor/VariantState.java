/*
 * Holds one weighted row of a variant cell as an immutable record, with constructors and factories
 * that fill unused settings with neutral defaults and with-methods that copy the row with one
 * field changed. Mob and group-reference rows carry an empty placeholder block. The row saves to
 * and loads from NBT in a matching layout: load rebuilds the block state by reading each saved
 * property back as the type the block's default state holds there, and it reloads nested group
 * rows recursively.
 */
package games.brennan.dungeontrain.editor;

import java.util.ArrayList;
import java.util.List;

import javax.annotation.Nullable;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.StringTag;
import net.minecraft.nbt.Tag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;

/**
 * One weighted row of a variant cell: a block (with its block-entity data), a mob, or a reference to
 * another lock group's rows, with the settings that shape how it is placed.
 */
public record VariantState(
        BlockState state,
        @Nullable CompoundTag blockEntityNbt,
        int weight,
        VariantRotation rotation,
        @Nullable String linkedLootPrefabId,
        @Nullable ResourceLocation entityId,
        int groupRef,
        List<VariantState> groupStates,
        VariantHalf half,
        VariantDifficulty difficulty,
        VariantActive active,
        VariantConnect.Mode connect,
        VariantGrowth growth,
        VariantPainting painting,
        VariantCondition condition) {

    /**
     * Shorthand for a plain block row with no linked loot prefab; every later setting takes its
     * default.
     */
    public VariantState(BlockState state, @Nullable CompoundTag blockEntityNbt, int weight, VariantRotation rotation) {
        this(state, blockEntityNbt, weight, rotation, null);
    }

    public VariantState(BlockState state, @Nullable CompoundTag blockEntityNbt, int weight, VariantRotation rotation,
                        @Nullable String linkedLootPrefabId) {
        // Every setting past the loot prefab gets its neutral value: no mob, group ref 0 (no
        // reference), any half, any difficulty, as captured, auto connect, no growth, no painting,
        // no condition.
        this(state, blockEntityNbt, weight, rotation, linkedLootPrefabId, null, 0, List.of(), VariantHalf.ANY,
                VariantDifficulty.ANY, VariantActive.AS_CAPTURED, VariantConnect.Mode.AUTO, VariantGrowth.NONE,
                VariantPainting.NONE, VariantCondition.NONE);
    }

    /**
     * A single block row with weight 1, no block-entity data and no rotation.
     */
    public static VariantState of(BlockState state) {
        return new VariantState(state, null, 1, VariantRotation.NONE);
    }

    /** A mob row: the cell's block is left empty and the mob stands there. */
    public static VariantState ofMob(ResourceLocation entityId, @Nullable CompoundTag nbt, int weight, VariantRotation rotation) {
        return new VariantState(CarriageVariantBlocks.emptyPlaceholder(), nbt, weight, rotation, null, entityId, 0, List.of(),
                VariantHalf.ANY, VariantDifficulty.ANY, VariantActive.AS_CAPTURED, VariantConnect.Mode.AUTO,
                VariantGrowth.NONE, VariantPainting.NONE, VariantCondition.NONE);
    }

    /** A row that rolls one of lock group {@code lockId}'s rows. */
    public static VariantState ofGroupRef(int lockId, List<VariantState> groupStates) {
        // The referred rows are copied into an unmodifiable snapshot, which
        // VariantGroupRefs.refreshed replaces with the group's current rows; the weight starts at
        // 1 and refreshed carries the old weight over with withWeight.
        return new VariantState(CarriageVariantBlocks.emptyPlaceholder(), null, 1, VariantRotation.NONE, null, null, lockId,
                List.copyOf(groupStates), VariantHalf.ANY, VariantDifficulty.ANY, VariantActive.AS_CAPTURED,
                VariantConnect.Mode.AUTO, VariantGrowth.NONE, VariantPainting.NONE, VariantCondition.NONE);
    }

    public boolean hasBlockEntityData() {
        // Mob rows keep the mob's data in this same field, so that data counts as block-entity
        // data only for block rows.
        return blockEntityNbt != null && !isMob();
    }

    public boolean isMob() {
        return entityId != null;
    }

    public boolean isGroupRef() {
        // Lock ids start at 1, so a groupRef of 0 or below means the row refers to no group.
        return groupRef > 0;
    }

    public boolean isConditional() {
        return !condition.isDefault();
    }

    /**
     * Each with-method rebuilds the record with one component replaced and all others shared,
     * leaving the original row unchanged.
     */
    public VariantState withLinkedLootPrefabId(@Nullable String id) {
        return new VariantState(state, blockEntityNbt, weight, rotation, id, entityId, groupRef, groupStates, half, difficulty, active, connect, growth, painting, condition);
    }

    public VariantState withPainting(VariantPainting p) {
        return new VariantState(state, blockEntityNbt, weight, rotation, linkedLootPrefabId, entityId, groupRef, groupStates, half, difficulty, active, connect, growth, p, condition);
    }

    public VariantState withWeight(int w) {
        return new VariantState(state, blockEntityNbt, w, rotation, linkedLootPrefabId, entityId, groupRef, groupStates, half, difficulty, active, connect, growth, painting, condition);
    }

    public VariantState withRotation(VariantRotation r) {
        return new VariantState(state, blockEntityNbt, weight, r, linkedLootPrefabId, entityId, groupRef, groupStates, half, difficulty, active, connect, growth, painting, condition);
    }

    public VariantState withHalf(VariantHalf h) {
        return new VariantState(state, blockEntityNbt, weight, rotation, linkedLootPrefabId, entityId, groupRef, groupStates, h, difficulty, active, connect, growth, painting, condition);
    }

    public VariantState withActive(VariantActive a) {
        return new VariantState(state, blockEntityNbt, weight, rotation, linkedLootPrefabId, entityId, groupRef, groupStates, half, difficulty, a, connect, growth, painting, condition);
    }

    public VariantState withConnect(VariantConnect.Mode c) {
        return new VariantState(state, blockEntityNbt, weight, rotation, linkedLootPrefabId, entityId, groupRef, groupStates, half, difficulty, active, c, growth, painting, condition);
    }

    /**
     * Replaces the block and its block-entity data together, so a new block never keeps data from
     * the old one.
     */
    public VariantState withState(BlockState s, @Nullable CompoundTag nbt) {
        return new VariantState(s, nbt, weight, rotation, linkedLootPrefabId, entityId, groupRef, groupStates, half, difficulty, active, connect, growth, painting, condition);
    }

    public VariantState withGrowth(VariantGrowth g) {
        return new VariantState(state, blockEntityNbt, weight, rotation, linkedLootPrefabId, entityId, groupRef, groupStates, half, difficulty, active, connect, g, painting, condition);
    }

    public VariantState withDifficulty(VariantDifficulty d) {
        return new VariantState(state, blockEntityNbt, weight, rotation, linkedLootPrefabId, entityId, groupRef, groupStates, half, d, active, connect, growth, painting, condition);
    }

    public VariantState withCondition(VariantCondition c) {
        return new VariantState(state, blockEntityNbt, weight, rotation, linkedLootPrefabId, entityId, groupRef, groupStates, half, difficulty, active, connect, growth, painting, c);
    }

    /** The row as saved with its plot or on a clipboard. */
    public CompoundTag save() {
        CompoundTag tag = new CompoundTag();
        // The block is stored by its registry key as text.
        tag.putString("block", String.valueOf(BuiltInRegistries.BLOCK.getKey(state.getBlock())));
        CompoundTag props = new CompoundTag();
        // Enum property values are stored by constant name and others by their string form; load
        // parses them back by the default state's value type.
        state.values().forEach((k, v) -> props.putString(k, v instanceof Enum<?> e ? e.name() : String.valueOf(v)));
        tag.put("props", props);
        // The tag is copied so that later changes to the row's tag don't alter the saved one.
        if (blockEntityNbt != null) tag.put("nbt", blockEntityNbt.copy());
        tag.putInt("weight", weight);
        // The mode ordinal sits above the low 8 bits, which hold the slot mask: LOCK (ordinal 2)
        // with mask 4 saves as 2<<8|4 = 516.
        tag.putInt("rot", rotation.mode().ordinal() << 8 | rotation.dirMask());
        if (linkedLootPrefabId != null) tag.putString("loot", linkedLootPrefabId);
        if (entityId != null) tag.putString("entity", entityId.toString());
        // The group id is written even when it is 0, and groupStates are saved recursively, so
        // nested references are stored in full.
        tag.putInt("group", groupRef);
        ListTag group = new ListTag();
        for (VariantState s : groupStates) group.add(s.save());
        tag.put("groupStates", group);
        // Six ints in a fixed order (half mode, difficulty min and max, active mode, connect
        // ordinal, packed growth); load reads them back by the same indices. A growth of length 3
        // going north (ordinal 2) packs to 3|2<<8 = 515.
        tag.putIntArray("modes", new int[] {half.mode().ordinal(), difficulty.min(), difficulty.max(), active.mode().ordinal(),
                connect.ordinal(), growth.toInt()});
        // The painting and the condition are stored as their ids.
        tag.putString("painting", painting.id());
        tag.putString("condition", condition.id());
        return tag;
    }

    public static VariantState load(CompoundTag tag) {
        Block block = BuiltInRegistries.BLOCK.get(ResourceLocation.parse(tag.getString("block")));
        BlockState state = block.defaultBlockState();
        CompoundTag props = tag.getCompound("props");
        // Starting from the default state's values lets properties absent from the tag keep their
        // defaults.
        java.util.Map<String, Object> values = new java.util.HashMap<>(state.values());
        // Each saved key is typed after the default's value at that key; for a key the block
        // lacks, the sample is null and the value goes in as plain text.
        for (String k : props.getAllKeys()) values.put(k, valueLike(state.values().get(k), props.getString(k)));
        state = new BlockState(block, java.util.Map.copyOf(values));
        int rot = tag.getInt("rot");
        List<VariantState> group = new ArrayList<>();
        ListTag list = tag.getList("groupStates", Tag.TAG_COMPOUND);
        // Group rows load recursively, mirroring save.
        for (int i = 0; i < list.size(); i++) group.add(load(list.getCompound(i)));
        // Indices follow save's layout; connect goes through VariantConnect.Mode.fromOrdinal,
        // which gives AUTO for an out-of-range ordinal, while half and active index their values()
        // directly.
        int[] m = tag.getIntArray("modes");
        // Rotation is unpacked as the reverse of save, so 516 gives mode index 2 (LOCK) and mask
        // 4; the painting is rebuilt from its id as stored, and the condition goes through
        // VariantCondition.parse.
        return new VariantState(state, tag.contains("nbt") ? tag.getCompound("nbt") : null, tag.getInt("weight"),
                new VariantRotation(VariantRotation.Mode.values()[rot >> 8], rot & 0xFF),
                tag.contains("loot") ? tag.getString("loot") : null,
                tag.contains("entity") ? ResourceLocation.parse(tag.getString("entity")) : null, tag.getInt("group"),
                List.copyOf(group), new VariantHalf(VariantHalf.Mode.values()[m[0]]), new VariantDifficulty(m[1], m[2]),
                new VariantActive(VariantActive.Mode.values()[m[3]]), VariantConnect.Mode.fromOrdinal(m[4]),
                VariantGrowth.fromInt(m[5]), new VariantPainting(tag.getString("painting")),
                VariantCondition.parse(tag.getString("condition")));
    }

    /** A saved property value read back as the kind of value the block's default holds there. */
    @SuppressWarnings({"unchecked", "rawtypes"})
    private static Object valueLike(Object sample, String text) {
        // Boolean.parseBoolean reads any text other than "true" (in any case) as false.
        if (sample instanceof Boolean) return Boolean.parseBoolean(text);
        // Integer.parseInt throws NumberFormatException on text that is not a whole number.
        if (sample instanceof Integer) return Integer.parseInt(text);
        // Enum values are looked up by constant name in the enum that declares the default value,
        // matching the e.name() that save wrote.
        if (sample instanceof Enum<?> e) return Enum.valueOf((Class) e.getDeclaringClass(), text);
        // Any other kind of value, and any property the default state lacks, stays as the raw
        // text.
        return text;
    }
}
