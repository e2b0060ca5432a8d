package games.brennan.dungeontrain.editor;

import java.util.List;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;

/** The view a compose resolves and rolls variant cells through. */
public interface VariantGroupResolver {
    /** The first cell of lock group {@code groupId}, or null. */
    @Nullable
    BlockPos anchorOf(int groupId);

    boolean hasCell(BlockPos pos);

    @Nullable
    List<VariantState> statesAt(BlockPos pos);

    /** The order cells resolve in: lower ranks first. */
    int rankOf(BlockPos pos);

    int lockIdAt(BlockPos pos);

    /** The row rolled for the cell, or null when nothing can be rolled. */
    @Nullable
    VariantState resolve(BlockPos pos, int lockId, List<VariantState> states, long worldSeed, int index);
}
