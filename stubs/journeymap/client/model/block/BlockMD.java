// Stand-in for JourneyMap's BlockMD: the block the map draws at a position; reading one calls the woven handlers first.
package journeymap.client.model.block;

import journeymap.client.model.chunk.ChunkMD;
import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.fml.loading.MixinCallbacks;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

public record BlockMD(BlockState blockState) {
    public static final BlockMD AIRBLOCK = new BlockMD(Blocks.AIR.defaultBlockState());

    public static BlockMD getBlockMD(ChunkMD chunkMd, BlockPos pos) {
        CallbackInfoReturnable<BlockMD> cir = new CallbackInfoReturnable<>("getBlockMD", true);
        MixinCallbacks.inject(BlockMD.class, "getBlockMD", "HEAD", null, cir, chunkMd, pos);
        if (cir.isCancelled()) return cir.getReturnValue();
        BlockState state = chunkMd.level().getBlockState(pos);
        return state.isAir() ? AIRBLOCK : new BlockMD(state);
    }
}
