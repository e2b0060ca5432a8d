// Stand-in for Minecraft's DecoratedPotBlockEntity: a pot holding one stack of items.
package net.minecraft.world.level.block.entity;

import net.minecraft.core.BlockPos;
import net.minecraft.world.Container;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.state.BlockState;

public final class DecoratedPotBlockEntity extends BlockEntity implements Container {
    private ItemStack item = ItemStack.EMPTY;

    public DecoratedPotBlockEntity(BlockPos pos, BlockState state) {
        super(pos, state);
    }

    @Override public int getContainerSize() { return 1; }

    /**
     * Every slot index reaches the stack here; Minecraft answers only slot 0.
     */
    @Override public ItemStack getItem(int slot) { return item; }

    @Override public void setItem(int slot, ItemStack stack) { item = stack; }
}
