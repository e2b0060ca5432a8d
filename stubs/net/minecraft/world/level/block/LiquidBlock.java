// Stand-in for Minecraft's LiquidBlock: a liquid's source block (water, lava).
package net.minecraft.world.level.block;

public class LiquidBlock extends Block {
}
