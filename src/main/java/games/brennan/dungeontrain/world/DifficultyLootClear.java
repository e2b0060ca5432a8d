package games.brennan.dungeontrain.world;

import games.brennan.dungeontrain.compat.vista.TvBlocks;
import games.brennan.dungeontrain.editor.RolledItemsFingerprint;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.function.Predicate;

import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.Container;
import net.minecraft.world.RandomizableContainer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.SlotAccess;
import net.minecraft.world.entity.animal.horse.AbstractChestedHorse;
import net.minecraft.world.entity.decoration.ArmorStand;
import net.minecraft.world.entity.decoration.ItemFrame;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.vehicle.ContainerEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.neoforged.neoforge.capabilities.Capabilities;
import net.neoforged.neoforge.items.IItemHandler;
import net.neoforged.neoforge.items.IItemHandlerModifiable;

/**
 * Strips the loot from block entities and entities so it can be re-rolled.
 * Loot-table containers and contents that still match the fingerprint recorded
 * when they were placed or spawned are left alone. Also scrubs loot out of
 * recorded snapshots.
 */
public final class DifficultyLootClear {

    /** Persistent data key recording an entity's difficulty key. */
    public static final String ENTITY_KEY = "dt_difficulty";

    private DifficultyLootClear() {}

    /** Drops the contents of a placed container block. Containers whose contents
     *  still match the fingerprint recorded at placement keep their loot —
     *  see {@link #fingerprintPlaced(ServerLevel, BlockEntity)}. */
    public static boolean clearBlockEntity(ServerLevel level, BlockEntity be) {
        // Television blocks are never cleared.
        if (TvBlocks.isTelevision(be.getBlockState())) return false;
        // Vanilla containers are cleared directly; anything else goes through
        // the NeoForge item-handler capability.
        if (be instanceof Container container) {
            if (be instanceof RandomizableContainer rc && rc.getLootTable() != null) {
                return false; // unopened loot-table container — leave for first loot
            }
            if (container.isEmpty()) {
                return false;
            }
            // Still exactly what its fingerprint recorded → placed as-is; keep its loot.
            if (RolledItemsFingerprint.isPristine(be, container, level.registryAccess())) {
                return false;
            }
            container.clearContent();
            be.setChanged();
            return true;
        }
        IItemHandler handler = level.getCapability(Capabilities.ItemHandler.BLOCK, be.getBlockPos(), be.getBlockState(), be, null);
        if (handler == null) return false;
        return clearHandler(handler);
    }

    /** Extracts every non-empty stack from the handler; returns {@code true} if
     *  at least one slot was emptied. Mutates in place via
     *  {@link IItemHandlerModifiable#setStackInSlot} when the handler supports
     *  it, falling back to {@link IItemHandler#extractItem} otherwise. */
    private static boolean clearHandler(IItemHandler handler) {
        boolean removed = false;
        for (int i = 0; i < handler.getSlots(); i++) {
            ItemStack stack = handler.getStackInSlot(i);
            if (stack.isEmpty()) continue;

            if (handler instanceof IItemHandlerModifiable modifiable) {
                modifiable.setStackInSlot(i, ItemStack.EMPTY);
            } else {
                handler.extractItem(i, stack.getCount(), false);
            }
            removed = true;
        }
        return removed;
    }

    /**
     * Records a fingerprint on a freshly placed container so
     * {@link #clearBlockEntity} can leave it intact. No-op for televisions,
     * loot-table containers and block entities that aren't a {@link Container}.
     */
    public static void fingerprintPlaced(ServerLevel level, BlockEntity be) {
        if (TvBlocks.isTelevision(be.getBlockState())) return;
        if (!(be instanceof Container container)) return;
        if (be instanceof RandomizableContainer rc && rc.getLootTable() != null) return;
        RolledItemsFingerprint.stampIfAbsent(be, container, level.registryAccess());
    }

    // ---- Entities ----

    /** True if this is a kind of entity {@link #clearEntity} knows how to clear. */
    public static boolean handles(Entity e) {
        return e instanceof ItemEntity
                || e instanceof ItemFrame
                || e instanceof ArmorStand
                || e instanceof AbstractChestedHorse
                || e instanceof Container;
    }

    /**
     * Strips an entity's carried items. A container entity with a pending loot
     * table, or an entity still exactly what its fingerprint recorded at spawn,
     * is left alone. {@link ItemEntity}s are always discarded. Returns
     * {@code true} if anything was removed.
     */
    public static boolean clearEntity(Entity e) {
        if (e instanceof ItemEntity) {
            e.discard();
            return true;
        }
        if (e instanceof ContainerEntity vehicle && vehicle.getLootTable() != null) {
            return false; // chest minecarts/boats: pending loot-table loot, preserved
        }
        if (isAsSpawned(e)) return false;
        if (e instanceof ItemFrame frame) {
            if (frame.getItem().isEmpty()) return false;
            frame.setItem(ItemStack.EMPTY, false);
            return true;
        }
        if (e instanceof ArmorStand armorStand) {
            boolean any = false;
            for (EquipmentSlot slot : EquipmentSlot.values()) {
                ItemStack current = armorStand.getItemBySlot(slot);
                if (!current.isEmpty()) {
                    armorStand.setItemSlot(slot, ItemStack.EMPTY);
                    any = true;
                }
            }
            return any;
        }
        if (e instanceof AbstractChestedHorse horse) {
            return clearHorseChest(horse);
        }
        if (e instanceof Container container) {
            if (container.isEmpty()) return false;
            container.clearContent();
            return true;
        }
        return false;
    }

    /**
     * Records the fingerprint of a freshly spawned entity's held items so a
     * later {@link #isAsSpawned} check can tell untouched items from changed
     * ones. No-op for {@link ItemEntity}s, which are always cleared.
     */
    public static void fingerprintSpawn(Entity e) {
        if (e instanceof ItemEntity) return;
        e.getPersistentData().putInt("dt_rolled_items",
                RolledItemsFingerprint.hashOf(heldItems(e), e.registryAccess()));
    }

    /** True if the entity's held items still match the fingerprint recorded at
     *  spawn. An entity with no fingerprint is never "as spawned". */
    private static boolean isAsSpawned(Entity e) {
        CompoundTag nbt = e.getPersistentData();
        if (!nbt.contains("dt_rolled_items", Tag.TAG_INT)) return false;
        return nbt.getInt("dt_rolled_items")
                == RolledItemsFingerprint.hashOf(heldItems(e), e.registryAccess());
    }

    /** The items a fingerprint is computed over: the framed stack for an item
     *  frame, equipment for an armor stand, chest stacks for a chested horse,
     *  the items for a container. */
    private static List<ItemStack> heldItems(Entity e) {
        List<ItemStack> out = new ArrayList<>();
        if (e instanceof ItemFrame frame) {
            out.add(frame.getItem());
        } else if (e instanceof ArmorStand armorStand) {
            for (EquipmentSlot slot : EquipmentSlot.values()) {
                out.add(armorStand.getItemBySlot(slot));
            }
        } else if (e instanceof AbstractChestedHorse horse) {
            for (int i = 0; i < HORSE_CHEST_SLOT_LIMIT; i++) {
                SlotAccess access = horse.getSlot(HORSE_CHEST_SLOT_BASE + i);
                if (access == SlotAccess.NULL) break;
                out.add(access.get());
            }
        } else if (e instanceof Container container) {
            for (int i = 0; i < container.getContainerSize(); i++) {
                out.add(container.getItem(i));
            }
        }
        return out;
    }

    /** Empties a chested horse's chest slots; returns {@code true} if any stack
     *  was removed. */
    private static boolean clearHorseChest(AbstractChestedHorse horse) {
        boolean removed = false;
        for (int i = 0; i < HORSE_CHEST_SLOT_LIMIT; i++) {
            SlotAccess access = horse.getSlot(HORSE_CHEST_SLOT_BASE + i);
            if (access == SlotAccess.NULL) break; // past the inventory's last slot
            ItemStack current = access.get();
            if (current.isEmpty()) continue;
            access.set(ItemStack.EMPTY);
            removed = true;
        }
        return removed;
    }

    // getSlot index of the first horse chest slot, and the most slots probed;
    // the loops stop early as soon as getSlot returns SlotAccess.NULL.
    private static final int HORSE_CHEST_SLOT_BASE = 500;
    private static final int HORSE_CHEST_SLOT_LIMIT = 32;

    // ---- Difficulty tagging and snapshots ----

    /** Reads the persisted difficulty key from an entity (empty if absent). */
    public static String entityKey(Entity e) {
        return e.getPersistentData().getString(ENTITY_KEY);
    }

    /** Stamps the difficulty key on an entity. */
    public static void tagEntity(Entity e, String key) {
        e.getPersistentData().putString(ENTITY_KEY, key);
    }

    /**
     * True if an entity recorded at key {@code recordedKey} must NOT be restored as-is
     * at current spawn key {@code currentKey}. Untagged entities are never stale.
     */
    public static boolean isStale(String recordedKey, String currentKey) {
        return recordedKey != null && !recordedKey.isEmpty() && !recordedKey.equals(currentKey);
    }

    /** True if a recorded entity tag is a dropped item entity ({@code "id"} of
     *  {@code minecraft:item}); such entries are dropped from a scrubbed snapshot. */
    private static boolean isItemEntityTag(CompoundTag ent) {
        return ITEM_ENTITY_ID.equals(ent.getString("id"));
    }

    /** The vanilla id item-entities are filed under in a snapshot's {@code ents} list. */
    private static final String ITEM_ENTITY_ID = "minecraft:item";

    /** Item-bearing keys removed from every entity tag kept in a scrubbed snapshot. */
    private static final Set<String> ENTITY_ITEM_KEYS =
            Set.of("Items", "Item", "ArmorItems", "HandItems");

    /**
     * Strips loot from a recorded snapshot. Every cell block entity except a
     * television is scrubbed via {@link #scrubBlockEntityTag}. In {@code ents},
     * item entities are dropped and the remaining entity tags lose their
     * item-bearing keys; {@code ents} is only rewritten if the snapshot has it.
     */
    public static void scrubSnapshot(
            CompoundTag snapshot, HolderLookup.Provider registries, Predicate<CompoundTag> isTelevision) {
        ListTag cells = snapshot.getList("cells", Tag.TAG_COMPOUND);
        for (int i = 0; i < cells.size(); i++) {
            CompoundTag cell = cells.getCompound(i);
            if (!cell.contains("b", Tag.TAG_COMPOUND)) continue;
            // Television cells are left intact.
            if (isTelevision.test(cell.getCompound("s"))) continue;
            scrubBlockEntityTag(cell.getCompound("b"), registries);
        }
        ListTag ents = snapshot.getList("ents", Tag.TAG_COMPOUND);
        ListTag kept = new ListTag();
        for (int i = 0; i < ents.size(); i++) {
            CompoundTag ent = ents.getCompound(i);
            if (!isItemEntityTag(ent)) {
                ENTITY_ITEM_KEYS.forEach(ent::remove);
                kept.add(ent);
            }
            // item entities are discarded outright
        }
        // Write the filtered list back (other snapshot keys untouched).
        if (snapshot.contains("ents", Tag.TAG_LIST)) snapshot.put("ents", kept);
    }

    /** Removes the items from one recorded block-entity tag, unless it is a
     *  loot-table container or still matches its recorded fingerprint. */
    static void scrubBlockEntityTag(CompoundTag be, HolderLookup.Provider registries) {
        if (be.contains("LootTable", Tag.TAG_STRING)) return; // keep loot-table ref
        if (RolledItemsFingerprint.isPristine(be, registries)) return; // pristine: keep
        be.remove("Items");
        be.remove("item");
    }
}
