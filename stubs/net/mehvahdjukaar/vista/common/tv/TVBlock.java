// Stand-in for the Vista mod's TVBlock: the television block, registered as vista:television with its item.
package net.mehvahdjukaar.vista.common.tv;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.level.block.Block;

public class TVBlock extends Block {
    public static final ResourceLocation ID = ResourceLocation.fromNamespaceAndPath("vista", "television");
    public static final TVBlock TELEVISION = BuiltInRegistries.BLOCK.register(ID, new TVBlock());
    public static final BlockItem TELEVISION_ITEM = BuiltInRegistries.ITEM.register(ID, new BlockItem(TELEVISION));
}
