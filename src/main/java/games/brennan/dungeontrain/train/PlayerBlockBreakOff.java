package games.brennan.dungeontrain.train;

import dev.ryanhcode.sable.sublevel.ServerSubLevel;

import games.brennan.dungeontrain.ship.ManagedShip;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;

/**
 * Plain version of the mod's train: breaks one block off a carriage. The block goes from the
 * carriage's plot, and its item drops where the block stood in the world.
 */
public final class PlayerBlockBreakOff {

    private PlayerBlockBreakOff() {}

    /** @return whether a block was there to break */
    public static boolean breakOff(ServerLevel level, ManagedShip ship, ServerSubLevel subLevel,
            BlockPos plotPos, BlockPos worldPos) {
        BlockState state = level.getBlockState(plotPos);
        if (state.isAir() || !subLevel.getPlot().contains(plotPos)) {
            return false;
        }
        level.setBlock(plotPos, Blocks.AIR.defaultBlockState(), 3);
        Block.popResource(level, worldPos, new ItemStack(state.getBlock().asItem()));
        return true;
    }
}
