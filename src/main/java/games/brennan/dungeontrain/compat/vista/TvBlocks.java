package games.brennan.dungeontrain.compat.vista;

import games.brennan.dungeontrain.item.LiveCassetteItem;
import games.brennan.dungeontrain.registry.ModItems;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.state.BlockState;

/**
 * Vista-specific block/item predicates. Blocks are matched by registry id and
 * items by class.
 */
public final class TvBlocks {

    static final ResourceLocation TV_ID =
        ResourceLocation.fromNamespaceAndPath("vista", "television");

    private TvBlocks() {}

    /** Pure id match for {@code vista:television}. */
    static boolean isTelevision(ResourceLocation id) {
        return TV_ID.equals(id);
    }

    /** {@code true} when {@code state}'s block is Vista's television (any facing). */
    public static boolean isTelevision(BlockState state) {
        return state != null && isTelevision(BuiltInRegistries.BLOCK.getKey(state.getBlock()));
    }

    /** {@code true} when {@code stack} is one of our live TV cassettes (either stream). */
    public static boolean isLiveCassette(ItemStack stack) {
        return !stack.isEmpty() && (stack.getItem() instanceof LiveCassetteItem);
    }

    /** {@code true} when {@code stack} is the <em>second</em>-stream cassette. */
    public static boolean isSecondCassette(ItemStack stack) {
        return !stack.isEmpty()
            && stack.getItem() instanceof LiveCassetteItem c
            && c.isSecond();
    }

    /** A fresh live-cassette stack — stream 1, or stream 2 for {@code second}. */
    public static ItemStack liveCassette(boolean second) {
        return new ItemStack(second
            ? ModItems.LIVE_CASSETTE_2.get()
            : ModItems.LIVE_CASSETTE.get());
    }
}
