// Stand-in for Minecraft's DoubleBlockHalf: which half of a two-high block (a door, a tall plant) a block is.
package net.minecraft.world.level.block.state.properties;

public enum DoubleBlockHalf { UPPER, LOWER }
