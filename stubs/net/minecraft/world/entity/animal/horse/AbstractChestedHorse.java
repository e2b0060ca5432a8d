// Stand-in for Minecraft's AbstractChestedHorse: a donkey or mule, whose chest slots are numbered from 500.
package net.minecraft.world.entity.animal.horse;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.SlotAccess;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

public class AbstractChestedHorse extends Mob {
    /**
     * All fifteen slots always exist here, while Minecraft offers them only once a chest is on.
     */
    private final ItemStack[] chest = new ItemStack[15];

    public AbstractChestedHorse(EntityType<? extends AbstractChestedHorse> type, Level level) {
        super(type, level);
        java.util.Arrays.fill(chest, ItemStack.EMPTY);
    }

    public SlotAccess getSlot(int slot) {
        int i = slot - 500;
        if (i < 0 || i >= chest.length) return SlotAccess.NULL;
        return new SlotAccess() {
            public ItemStack get() { return chest[i]; }

            public boolean set(ItemStack stack) {
                chest[i] = stack;
                return true;
            }
        };
    }
}
