// Stand-in for Minecraft's LiquidBlock: a liquid's source block (water, lava), walked and seen through.
package net.minecraft.world.level.block;

import net.minecraft.tags.TagKey;
import net.minecraft.world.level.material.Fluid;

/**
 * No level property here, unlike Minecraft's liquid block.
 */
public class LiquidBlock extends Block {
    private final TagKey<Fluid> fluid;

    public LiquidBlock(TagKey<Fluid> fluid) {
        super(100.0F, false, null);
        this.fluid = fluid;
    }

    public boolean isFluid(TagKey<Fluid> tag) { return fluid.equals(tag); }
}
