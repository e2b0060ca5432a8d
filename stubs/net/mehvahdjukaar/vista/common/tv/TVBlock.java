// Stand-in for the Vista mod's TVBlock: the television block (vista:television) and its item. Touching TV cells
// join into one screen whose master is the lowest, then most north-west, cell.
package net.mehvahdjukaar.vista.common.tv;

import java.util.ArrayDeque;
import java.util.Deque;
import java.util.HashSet;
import java.util.Set;
import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.mehvahdjukaar.vista.common.connection.IConnectedBlock;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.EnumProperty;

public class TVBlock extends Block implements IConnectedBlock, EntityBlock {
    public static final EnumProperty<PowerState> POWER_STATE = EnumProperty.create("power_state", PowerState.class);
    public static final ResourceLocation ID = ResourceLocation.fromNamespaceAndPath("vista", "television");
    public static final TVBlock TELEVISION = BuiltInRegistries.BLOCK.register(ID, new TVBlock());
    public static final BlockItem TELEVISION_ITEM = BuiltInRegistries.ITEM.register(ID, new BlockItem(TELEVISION));
    private static final int MAX_CELLS = 256;

    public TVBlock() {
        registerDefaultState(defaultBlockState().setValue(POWER_STATE, PowerState.OFF));
    }

    @Override protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        builder.add(POWER_STATE);
    }

    @Override public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        return new TVBlockEntity(pos, state);
    }

    @Override public BlockEntity findMasterBlockEntity(Level level, BlockPos pos, BlockState state) {
        BlockPos master = pos;
        Set<BlockPos> seen = new HashSet<>(Set.of(pos));
        Deque<BlockPos> todo = new ArrayDeque<>(seen);
        while (!todo.isEmpty() && seen.size() < MAX_CELLS) {
            BlockPos p = todo.poll();
            if (p.getY() < master.getY() || p.getY() == master.getY()
                && (p.getZ() < master.getZ() || p.getZ() == master.getZ() && p.getX() < master.getX())) {
                master = p;
            }
            for (int[] d : new int[][] {{1, 0, 0}, {-1, 0, 0}, {0, 1, 0}, {0, -1, 0}, {0, 0, 1}, {0, 0, -1}}) {
                BlockPos n = p.offset(d[0], d[1], d[2]);
                if (level.getBlockState(n).getBlock() instanceof TVBlock && seen.add(n)) todo.add(n);
            }
        }
        return level.getBlockEntity(master);
    }
}
