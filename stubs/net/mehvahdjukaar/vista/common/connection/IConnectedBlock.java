// Stand-in for the Vista mod's IConnectedBlock: blocks that join side by side into one screen run by a master cell.
package net.mehvahdjukaar.vista.common.connection;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;

public interface IConnectedBlock {
    /** The block entity of the screen's master cell, or null when there is none. */
    BlockEntity findMasterBlockEntity(Level level, BlockPos pos, BlockState state);
}
