// Stand-in for Minecraft's DiggerItem: a tool that mines one kind of block fast and wears with use.
package net.minecraft.world.item;

import net.minecraft.world.level.block.state.BlockState;

public class DiggerItem extends Item {
    /** The kind of block it mines, as blocks name their tool ("pickaxe", ...). */
    private final String mines;
    private final float speed;
    private final int maxDamage;

    public DiggerItem(String mines, float speed, int maxDamage) {
        this.mines = mines;
        this.speed = speed;
        this.maxDamage = maxDamage;
    }

    public int getMaxDamage() { return maxDamage; }

    @Override public boolean isCorrectToolForDrops(ItemStack stack, BlockState state) {
        return mines.equals(state.getBlock().mineableWith());
    }

    @Override public float getDestroySpeed(ItemStack stack, BlockState state) {
        return isCorrectToolForDrops(stack, state) ? speed : 1.0F;
    }
}
