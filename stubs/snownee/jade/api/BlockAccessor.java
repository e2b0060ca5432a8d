// Stand-in for Jade's BlockAccessor: the block a player looks at, with its level, state and block entity.
package snownee.jade.api;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;

public record BlockAccessor(Player getPlayer, Level getLevel, BlockPos getPosition) {
    /**
     * Reads the level on each call, unlike Jade, which keeps the state captured when the target
     * was picked.
     */
    public BlockState getBlockState() { return getLevel.getBlockState(getPosition); }

    public BlockEntity getBlockEntity() { return getLevel.getBlockEntity(getPosition); }
}
