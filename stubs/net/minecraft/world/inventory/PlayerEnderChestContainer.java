// Stand-in for Minecraft's PlayerEnderChestContainer: the 27 slots of a player's Ender Chest.
package net.minecraft.world.inventory;

import java.util.Arrays;
import net.minecraft.world.Container;
import net.minecraft.world.item.ItemStack;

public final class PlayerEnderChestContainer implements Container {
    private final ItemStack[] items = new ItemStack[27];

    public PlayerEnderChestContainer() {
        clearContent();
    }

    @Override public int getContainerSize() { return items.length; }

    /**
     * Slots outside 0 to 26 throw here; Minecraft's gives an empty stack.
     */
    @Override public ItemStack getItem(int slot) { return items[slot]; }

    @Override public void setItem(int slot, ItemStack stack) { items[slot] = stack; }

    public void clearContent() { Arrays.fill(items, ItemStack.EMPTY); }
}
