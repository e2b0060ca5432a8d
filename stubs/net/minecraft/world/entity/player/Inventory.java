// Stand-in for Minecraft's Inventory: a player's 36 slots, the first 9 the hotbar, one of them selected (the main hand);
// armour 36-39, offhand 40.
package net.minecraft.world.entity.player;

import java.util.Arrays;
import net.minecraft.world.Container;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.item.ItemStack;

public final class Inventory implements Container {
    private static final EquipmentSlot[] ARMOUR = {EquipmentSlot.FEET, EquipmentSlot.LEGS, EquipmentSlot.CHEST, EquipmentSlot.HEAD};
    private final Player player;
    private final ItemStack[] items = new ItemStack[36];
    public int selected;

    Inventory(Player player) {
        this.player = player;
        Arrays.fill(items, ItemStack.EMPTY);
    }

    private static EquipmentSlot equipment(int slot) {
        return slot == 40 ? EquipmentSlot.OFFHAND : slot >= 36 ? ARMOUR[slot - 36] : null;
    }

    public static int getSelectionSize() { return 9; }

    @Override public int getContainerSize() { return 41; }

    @Override public ItemStack getItem(int slot) {
        EquipmentSlot s = equipment(slot);
        return s == null ? items[slot] : player.getItemBySlot(s);
    }

    @Override public void setItem(int slot, ItemStack stack) {
        EquipmentSlot s = equipment(slot);
        if (s == null) items[slot] = stack;
        else player.setItemSlot(s, stack);
    }

    public ItemStack getSelected() { return items[selected]; }

    /** An empty hotbar slot, the selected one first; else the selected slot. */
    public int getSuitableHotbarSlot() {
        for (int i = 0; i < getSelectionSize(); i++) {
            int slot = (selected + i) % getSelectionSize();
            if (items[slot].isEmpty()) return slot;
        }
        return selected;
    }

    /** Puts the stack in the first empty slot of the 36; false when they are full. */
    public boolean add(ItemStack stack) {
        for (int i = 0; i < 36; i++) {
            if (items[i].isEmpty()) {
                items[i] = stack;
                return true;
            }
        }
        return false;
    }
}
