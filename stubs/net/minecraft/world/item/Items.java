// Stand-in for Minecraft's Items: the vanilla items the mod and the host use.
package net.minecraft.world.item;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.block.Blocks;

public final class Items {
    private Items() {}

    public static final Item AIR = register("air", new Item());
    public static final Item STONE = register("stone", new BlockItem(Blocks.STONE));
    public static final Item CHEST = register("chest", new BlockItem(Blocks.CHEST));
    public static final Item DIAMOND = register("diamond", new Item());
    public static final Item WOODEN_PICKAXE = register("wooden_pickaxe", new DiggerItem("pickaxe", 2.0F, 59));
    public static final Item STONE_PICKAXE = register("stone_pickaxe", new DiggerItem("pickaxe", 4.0F, 131));
    public static final Item IRON_PICKAXE = register("iron_pickaxe", new DiggerItem("pickaxe", 6.0F, 250));
    public static final Item DIAMOND_PICKAXE = register("diamond_pickaxe", new DiggerItem("pickaxe", 8.0F, 1561));

    public static <T extends Item> T register(String name, T item) {
        return BuiltInRegistries.ITEM.register(ResourceLocation.withDefaultNamespace(name), item);
    }
}
