// Stand-in for Minecraft's ChestBlockEntity: 27 item slots, filled by hand (no loot table is rolled here).
package net.minecraft.world.level.block.entity;

import java.util.Arrays;
import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.RandomizableContainer;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.state.BlockState;

public class ChestBlockEntity extends BaseContainerBlockEntity implements RandomizableContainer {
    private final ItemStack[] items = new ItemStack[27];

    public ChestBlockEntity(BlockPos pos, BlockState state) {
        super(pos, state);
        Arrays.fill(items, ItemStack.EMPTY);
    }

    @Override public int getContainerSize() { return items.length; }

    @Override public ItemStack getItem(int slot) { return items[slot]; }

    @Override public void setItem(int slot, ItemStack stack) { items[slot] = stack; }

    /**
     * Always null in this stub, so no loot is rolled, whereas Minecraft returns the loot table
     * assigned to the chest.
     */
    @Override public ResourceKey<?> getLootTable() { return null; }

    @Override public String toString() { return "chest" + Arrays.stream(items).filter(s -> !s.isEmpty()).toList(); }
}
