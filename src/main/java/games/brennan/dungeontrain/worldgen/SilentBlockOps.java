package games.brennan.dungeontrain.worldgen;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;

/** Block writes that tell no neighbour: no updates, no shape changes, nothing dropped. */
public final class SilentBlockOps {
    /** Flag 2 (tell clients) and 16 (no neighbour shape updates), without 1 (no block updates). */
    private static final int SILENT = 2 | 16;

    private SilentBlockOps() {}

    /** Sets the block and, when given, loads its block entity from {@code beNbt}. */
    public static void setBlockSilentNoCascade(ServerLevel level, BlockPos pos, BlockState state, @Nullable CompoundTag beNbt) {
        level.setBlock(pos, state, SILENT);
        BlockEntity be = level.getBlockEntity(pos);
        if (be != null && beNbt != null) be.loadWithComponents(beNbt, level.registryAccess());
    }
}
