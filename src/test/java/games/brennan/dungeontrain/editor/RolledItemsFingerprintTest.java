/*
 * Checks that a fingerprint of a container's rolled items marks its loot as pristine until the
 * items change. The first test works on a live block entity. The second works on the saved NBT of
 * a block entity, in both the multi-slot "Items" form and the single "item" form. A stamp is only
 * written when there is something to hash, and it is written once. Pristine is then decided by
 * comparing the current items' hash with the stamped one.
 */
package games.brennan.dungeontrain.editor;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import games.brennan.dungeontrain.TestGame;
import java.util.Arrays;
import java.util.List;
import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.world.Container;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.BlockEntity;
import org.junit.jupiter.api.Test;

class RolledItemsFingerprintTest {
    /**
     * Built-in registry lookup used to save items into NBT and to hash them, so the hashes of live
     * and saved items are computed the same way.
     */
    private static final HolderLookup.Provider REG = HolderLookup.Provider.BUILT_IN;

    /**
     * A three-slot container that is also its own block entity, so the same object can be passed
     * as both the block entity and the container arguments.
     */
    private static final class Chest extends BlockEntity implements Container {
        /**
         * Slots start as EMPTY, not null, so hashing an untouched chest sees three empty stacks.
         */
        final ItemStack[] slots = new ItemStack[3];

        Chest() {
            // The position and stone state only satisfy the BlockEntity constructor; the chest is
            // never placed in a level.
            super(new BlockPos(0, 64, 0), Blocks.STONE.defaultBlockState());
            Arrays.fill(slots, ItemStack.EMPTY);
        }

        public int getContainerSize() { return slots.length; }
        public ItemStack getItem(int slot) { return slots[slot]; }
        public void setItem(int slot, ItemStack stack) { slots[slot] = stack; }
    }

    @Test
    void liveContainerStaysPristineUntilItsItemsChange() {
        TestGame.get();
        Chest chest = new Chest();
        // With all three slots empty there is nothing to fingerprint, so no stamp is written and
        // false is returned.
        assertFalse(RolledItemsFingerprint.stampIfAbsent(chest, chest, REG), "an empty container is not stamped");
        chest.setItem(1, new ItemStack(Items.DIAMOND, 2));
        // A chest that holds items but has never been stamped does not count as pristine.
        assertFalse(RolledItemsFingerprint.isPristine(chest, chest, REG), "no stamp, not pristine");
        // The first stamp on a chest that holds items returns true.
        assertTrue(RolledItemsFingerprint.stampIfAbsent(chest, chest, REG));
        // Stamping is expected to flag the block entity as changed, since its data now carries the
        // stamp.
        assertTrue(chest.isChanged());
        // A second call finds the stamp already present and leaves it alone, even though the items
        // are the same.
        assertFalse(RolledItemsFingerprint.stampIfAbsent(chest, chest, REG), "stamped once");
        assertTrue(RolledItemsFingerprint.isPristine(chest, chest, REG));
        // Dropping the count from 2 diamonds to 1 changes the hash, so the stamp no longer
        // matches.
        chest.setItem(1, new ItemStack(Items.DIAMOND, 1));
        assertFalse(RolledItemsFingerprint.isPristine(chest, chest, REG));
    }

    @Test
    void savedTagsMatchTheLiveHashAndDetectChanges() {
        TestGame.get();
        ItemStack diamonds = new ItemStack(Items.DIAMOND, 3);
        ListTag items = new ListTag();
        // An item saved with an explicit "Slot" byte, which is how a container's "Items" list
        // records slot positions.
        CompoundTag slot2 = (CompoundTag) diamonds.save(REG, new CompoundTag());
        slot2.putByte("Slot", (byte) 2);
        items.add(slot2);
        CompoundTag be = new CompoundTag();
        be.put("Items", items);
        // The saved diamonds in slot 2 must hash like the live list [EMPTY, EMPTY, 3 diamonds], so
        // hashOfSaved places each entry by its Slot byte before hashing; it returns an
        // OptionalInt.
        assertEquals(RolledItemsFingerprint.hashOf(List.of(ItemStack.EMPTY, ItemStack.EMPTY, diamonds), REG),
            RolledItemsFingerprint.hashOfSaved(be, REG).getAsInt());

        CompoundTag stamped = RolledItemsFingerprint.stamp(be, REG);
        // The original tag stays unstamped, because stamp returns a stamped copy.
        assertFalse(RolledItemsFingerprint.isPristine(be, REG), "stamp works on a copy");
        assertTrue(RolledItemsFingerprint.isPristine(stamped, REG));
        // Editing the saved count from 3 to 4 inside the stamped copy breaks the match with its
        // stamp.
        stamped.getList("Items", Tag.TAG_COMPOUND).getCompound(0).putInt("count", 4);
        assertFalse(RolledItemsFingerprint.isPristine(stamped, REG));

        // A decoded-pot style tag holds a single saved stack under "item" rather than an "Items"
        // list, and that form is also hashed and stamped.
        CompoundTag pot = new CompoundTag();
        pot.put("item", diamonds.save(REG, new CompoundTag()));
        assertTrue(RolledItemsFingerprint.isPristine(RolledItemsFingerprint.stamp(pot, REG), REG));
        CompoundTag plain = new CompoundTag();
        // A tag with neither items key comes back equal to the input, with no stamp added.
        assertEquals(plain, RolledItemsFingerprint.stamp(plain, REG), "nothing to hash, returned as is");
    }
}
