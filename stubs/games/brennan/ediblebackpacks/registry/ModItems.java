// Stand-in for Edible Backpacks' item registry: its backpack item.
package games.brennan.ediblebackpacks.registry;

import java.util.function.Supplier;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;

public final class ModItems {
    private ModItems() {}

    private static final Item BACKPACK =
        BuiltInRegistries.ITEM.register(ResourceLocation.fromNamespaceAndPath("ediblebackpacks", "edible_backpack"), new Item());

    public static final Supplier<Item> EDIBLE_BACKPACK = () -> BACKPACK;
}
