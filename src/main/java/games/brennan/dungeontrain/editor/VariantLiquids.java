package games.brennan.dungeontrain.editor;

import javax.annotation.Nullable;

import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;

/** Liquids as variant rows: a bucket stands for its liquid's source block. */
public final class VariantLiquids {
    private VariantLiquids() {}

    @Nullable
    public static BlockState sourceStateFrom(ItemStack held) {
        if (held.is(Items.LAVA_BUCKET)) return Blocks.LAVA.defaultBlockState();
        if (held.is(Items.WATER_BUCKET)) return Blocks.WATER.defaultBlockState();
        return null;
    }

    /** A liquid's source state; the level keeps only sources, so any liquid state is one. */
    public static BlockState toSource(BlockState state) {
        return state;
    }
}
