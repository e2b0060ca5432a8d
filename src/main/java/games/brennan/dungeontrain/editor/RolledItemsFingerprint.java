package games.brennan.dungeontrain.editor;

import java.util.List;
import java.util.OptionalInt;

import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.world.Container;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.entity.BlockEntity;

/**
 * Tells a pristine, freshly-rolled container apart from one whose items
 * have changed since.
 *
 * <p>The stamp is a {@code dt_rolled_items} int in the block entity's
 * {@code NeoForgeData} compound: a hash of every non-empty stack, each
 * saved with its slot index. A container is pristine while its current
 * hash still equals the stamp. The check works on a live block entity as
 * well as on a saved block-entity tag.</p>
 */
public final class RolledItemsFingerprint {

    /** NeoForgeData key — a {@code dt_rolled_items} (int) fingerprint. */
    public static final String NBT_KEY = "dt_rolled_items";

    private static final String NBT_NEOFORGE_DATA = "NeoForgeData";
    private static final String NBT_ITEMS = "Items";
    private static final String NBT_SINGLE_ITEM = "item";
    private static final String NBT_SLOT = "Slot";

    private RolledItemsFingerprint() {}

    /**
     * Stamps the fingerprint of {@code beNbt}'s saved items into the
     * {@code NeoForgeData} of a copy of it. Returns {@code null} for a null
     * input and the original tag untouched when it carries no readable item
     * list.
     */
    public static CompoundTag stamp(CompoundTag beNbt, HolderLookup.Provider registries) {
        if (beNbt == null) {
            return null;
        }
        OptionalInt hash = hashOfSaved(beNbt, registries);
        if (hash.isEmpty()) {
            // Nothing to hash: leave the tag, and any stamp it has, as it is.
            return beNbt;
        }
        CompoundTag out = beNbt.copy();
        CompoundTag data = out.contains(NBT_NEOFORGE_DATA, Tag.TAG_COMPOUND)
            ? out.getCompound(NBT_NEOFORGE_DATA).copy() : new CompoundTag();
        data.putInt(NBT_KEY, hash.getAsInt());
        out.put(NBT_NEOFORGE_DATA, data);
        return out;
    }

    /**
     * Stamps the container's current hash into the block entity's
     * persistent data, unless it is already stamped or the container is
     * empty.
     *
     * @return true if this call stamped the container
     */
    public static boolean stampIfAbsent(BlockEntity be, Container container, HolderLookup.Provider registries) {
        CompoundTag data = be.getPersistentData();
        if (data.contains(NBT_KEY, Tag.TAG_INT) || container.isEmpty()) {
            return false;
        }
        data.putInt(NBT_KEY, hashOf(container, registries));
        be.setChanged();
        return true;
    }

    /**
     * True when {@code container} still hashes to the stamp in the block
     * entity's persistent data; false when there is no stamp.
     */
    public static boolean isPristine(BlockEntity be, Container container, HolderLookup.Provider registries) {
        CompoundTag data = be.getPersistentData();
        if (!data.contains(NBT_KEY, Tag.TAG_INT)) {
            // Never stamped, so it can't be called pristine.
            return false;
        }
        return data.getInt(NBT_KEY) == hashOf(container, registries);
    }

    /**
     * The {@link #isPristine(BlockEntity, Container, HolderLookup.Provider)}
     * answer read straight off a saved block-entity tag. Saved items are
     * parsed with {@link ItemStack#parseOptional} and re-saved, so they hash
     * like the live stacks they came from.
     *
     * @return false when the tag carries no fingerprint or no readable item
     *         list
     */
    public static boolean isPristine(CompoundTag beNbt, HolderLookup.Provider registries) {
        CompoundTag data = beNbt.getCompound(NBT_NEOFORGE_DATA);
        if (!data.contains(NBT_KEY, Tag.TAG_INT)) {
            return false;
        }
        OptionalInt hash = hashOfSaved(beNbt, registries);
        return hash.isPresent() && hash.getAsInt() == data.getInt(NBT_KEY);
    }

    /**
     * The fingerprint for a saved block-entity tag: read from
     * {@code "Items"} when present (present-but-empty is a real answer),
     * else from a single {@code "item"} compound, else empty.
     */
    static OptionalInt hashOfSaved(CompoundTag beNbt, HolderLookup.Provider registries) {
        if (beNbt.contains(NBT_ITEMS, Tag.TAG_LIST)) {
            return OptionalInt.of(hashOf(beNbt.getList(NBT_ITEMS, Tag.TAG_COMPOUND), registries));
        }
        if (beNbt.contains(NBT_SINGLE_ITEM, Tag.TAG_COMPOUND)) {
            // A single stored stack hashes as slot 0.
            return OptionalInt.of(slotHash(beNbt.getCompound(NBT_SINGLE_ITEM), 0, registries));
        }
        return OptionalInt.empty();
    }

    /**
     * A content hash of {@code container}: each non-empty stack's
     * {@code stack.save()} tag, with {@code "Slot"} set to its index, is
     * mixed and the results are summed. Empty slots contribute nothing, and
     * the sum makes the result independent of visiting order.
     */
    public static int hashOf(Container container, HolderLookup.Provider registries) {
        int size = container.getContainerSize();
        int sum = 0;
        for (int i = 0; i < size; i++) {
            ItemStack stack = container.getItem(i);
            if (!stack.isEmpty()) {
                sum += mix(saved(stack, i, registries).hashCode());
            }
        }
        return sum;
    }

    /**
     * The same content hash as {@link #hashOf(Container,
     * HolderLookup.Provider)}, over a stack list whose indices stand in for
     * slots.
     */
    public static int hashOf(List<ItemStack> stacks, HolderLookup.Provider registries) {
        int size = stacks.size();
        int sum = 0;
        for (int i = 0; i < size; i++) {
            ItemStack stack = stacks.get(i);
            if (!stack.isEmpty()) {
                sum += mix(saved(stack, i, registries).hashCode());
            }
        }
        return sum;
    }

    /**
     * Hashes a list of saved {@code Slot}-tagged item compounds — a block
     * entity's {@code "Items"} tag. Each entry is routed through
     * {@link ItemStack#parseOptional} so its hash matches the live
     * {@code stack.save()} path.
     */
    static int hashOf(ListTag items, HolderLookup.Provider registries) {
        int sum = 0;
        for (int i = 0; i < items.size(); i++) {
            CompoundTag element = items.getCompound(i);
            sum += slotHash(element, element.getByte(NBT_SLOT) & 0xFF, registries);
        }
        return sum;
    }

    /**
     * Hashes one saved item compound for a known slot index (parse it, then
     * re-save it with the caller's slot — the {@code "item"} single-stack
     * form carries no {@code "Slot"} byte of its own).
     */
    private static int slotHash(CompoundTag stackTag, int slot, HolderLookup.Provider registries) {
        ItemStack stack = ItemStack.parseOptional(registries, stackTag);
        if (stack.isEmpty()) {
            // Empty or unreadable entries contribute nothing.
            return 0;
        }
        return mix(saved(stack, slot, registries).hashCode());
    }

    /** A stack's full {@code save()} tag with its {@code Slot} byte pinned. */
    private static CompoundTag saved(ItemStack stack, int slot, HolderLookup.Provider registries) {
        CompoundTag tag = (CompoundTag) stack.save(registries, new CompoundTag());
        tag.putByte(NBT_SLOT, (byte) slot);
        return tag;
    }

    /**
     * The MurmurHash3 fmix32 finalizer, applied to each stack's hash before
     * it joins the sum so similar tags spread over the whole int range.
     */
    private static int mix(int h) {
        h ^= h >>> 16;
        h *= 0x85EBCA6B;
        h ^= h >>> 13;
        h *= 0xC2B2AE35;
        h ^= h >>> 16;
        return h;
    }
}
