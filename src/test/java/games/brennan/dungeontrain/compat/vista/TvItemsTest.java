/*
 * Checks the helpers that read and write a TV item's on state and stream number, and the choice of
 * hand used to toggle a held TV.
 */
package games.brennan.dungeontrain.compat.vista;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import games.brennan.dungeontrain.TestGame;
import net.mehvahdjukaar.vista.common.tv.TVBlock;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import org.junit.jupiter.api.Test;

class TvItemsTest {
    @Test
    void onAndStreamAreCopiedComponentsThatSurviveSaving() {
        TestGame.get();
        ItemStack tv = new ItemStack(TVBlock.TELEVISION_ITEM);
        // The original stack still reads off with stream 0 after these calls, so withOn and
        // withStream return changed copies and leave their input alone.
        ItemStack on = TvItems.withStream(TvItems.withOn(tv, true), 2);
        assertFalse(TvItems.isOn(tv));
        assertEquals(0, TvItems.stream(tv));
        // Saving to NBT and parsing back with the built-in registries shows both values persist on
        // the item.
        CompoundTag saved = (CompoundTag) on.save(HolderLookup.Provider.BUILT_IN, new CompoundTag());
        ItemStack loaded = ItemStack.parseOptional(HolderLookup.Provider.BUILT_IN, saved);
        assertTrue(TvItems.isOn(loaded));
        assertEquals(2, TvItems.stream(loaded));
        // Asking for stream 3 on a stream-2 TV reads back as stream 0.
        assertEquals(0, TvItems.stream(TvItems.withStream(on, 3)));
        assertFalse(TvItems.isOn(TvItems.withOn(on, false)));
        assertFalse(TvItems.isTv(new ItemStack(Items.STONE)));
    }

    @Test
    void toggleHandPrefersMainHandThenAnOffHandTvBehindAnEmptyMainHand() {
        TestGame.get();
        ItemStack tv = new ItemStack(TVBlock.TELEVISION_ITEM);
        ItemStack stone = new ItemStack(Items.STONE);
        // The main hand wins when it holds a TV; the off hand is chosen only behind an empty main
        // hand, and a non-TV main hand or no TV at all gives null.
        assertEquals(InteractionHand.MAIN_HAND, TvItems.toggleHand(tv, tv));
        assertEquals(InteractionHand.OFF_HAND, TvItems.toggleHand(ItemStack.EMPTY, tv));
        assertNull(TvItems.toggleHand(stone, tv));
        assertNull(TvItems.toggleHand(ItemStack.EMPTY, stone));
    }
}
