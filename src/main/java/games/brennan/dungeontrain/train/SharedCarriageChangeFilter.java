package games.brennan.dungeontrain.train;

import net.minecraft.world.level.block.state.BlockState;

/**
 * Plain version of the mod's train: which block changes on a shared carriage are build edits
 * to sync. A different block always is; a carriage from the relay also syncs a change of state
 * alone (a door opened, a lever pulled).
 */
public final class SharedCarriageChangeFilter {

    private SharedCarriageChangeFilter() {}

    public static boolean isBuildChange(BlockState oldState, BlockState newState, boolean onRelay) {
        if (oldState.getBlock() != newState.getBlock()) return true;
        return onRelay && !oldState.equals(newState);
    }
}
