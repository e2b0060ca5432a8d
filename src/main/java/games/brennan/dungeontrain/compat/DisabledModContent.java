package games.brennan.dungeontrain.compat;

import java.util.Set;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;

/**
 * Content of other mods that Dungeon Train keeps from players. Mob-only items stay with the
 * mobs that spawn carrying them: Piglin Proliferation's buckler, which brutes hold.
 */
public final class DisabledModContent {

    /** Items only mobs may carry. */
    private static final Set<ResourceLocation> MOB_ONLY_ITEMS = Set.of(
        ResourceLocation.fromNamespaceAndPath("piglinproliferation", "buckler"));

    private DisabledModContent() {}

    /** True when {@code stack} is an item only mobs may carry. */
    public static boolean isMobOnlyItem(ItemStack stack) {
        return !stack.isEmpty() && MOB_ONLY_ITEMS.contains(BuiltInRegistries.ITEM.getKey(stack.getItem()));
    }
}
