// Stand-in for Minecraft's VaultBlock: the trial vault, ominous or not, with its block entity.
package net.minecraft.world.level.block;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.vault.VaultBlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BooleanProperty;

public class VaultBlock extends Block implements EntityBlock {
    public static final BooleanProperty OMINOUS = BooleanProperty.create("ominous");

    public VaultBlock() {
        registerDefaultState(defaultBlockState().setValue(OMINOUS, false));
    }

    /**
     * Only OMINOUS is added; Minecraft's vault also has facing and vault-state properties.
     */
    @Override protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        builder.add(OMINOUS);
    }

    /**
     * Returns a boolean, not an ItemInteractionResult, and skips Minecraft's check that the vault
     * is active before taking a key.
     */
    @Override public boolean useItemOn(net.minecraft.world.item.ItemStack stack, BlockState state, net.minecraft.world.level.Level level,
                                       BlockPos pos, net.minecraft.world.entity.player.Player player) {
        return level instanceof net.minecraft.server.level.ServerLevel server && level.getBlockEntity(pos) instanceof VaultBlockEntity vault
            && VaultBlockEntity.Server.tryInsertKey(server, pos, vault, player, stack);
    }

    @Override public BlockEntity newBlockEntity(BlockPos pos, BlockState state) { return new VaultBlockEntity(pos, state); }
}
