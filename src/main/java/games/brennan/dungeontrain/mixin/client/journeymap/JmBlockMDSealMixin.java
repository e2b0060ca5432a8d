package games.brennan.dungeontrain.mixin.client.journeymap;

import games.brennan.dungeontrain.client.portal.MapSealFilter;

import journeymap.client.model.block.BlockMD;
import journeymap.client.model.chunk.ChunkMD;

import net.minecraft.core.BlockPos;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Pseudo;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Seals carriage interior terrain on the JourneyMap map.
 *
 * <p>Every position that {@link MapSealFilter#hidesForMap} hides is answered with
 * {@link BlockMD#AIRBLOCK} by the static {@code getBlockMD(ChunkMD, BlockPos)}, so JourneyMap
 * draws air there.
 *
 * <p>JourneyMap is optional: the mixin is {@code @Pseudo} and {@code require = 0}, so it does
 * nothing when the target is absent.
 */
@Pseudo
@Mixin(value = BlockMD.class, remap = false)
public abstract class JmBlockMDSealMixin {

    /**
     * Returns {@link BlockMD#AIRBLOCK} up front when the position is sealed.
     */
    @Inject(method = "getBlockMD(Ljourneymap/client/model/chunk/ChunkMD;Lnet/minecraft/core/BlockPos;)Ljourneymap/client/model/block/BlockMD;",
        at = @At("HEAD"), cancellable = true, require = 0, remap = false)
    private static void dungeontrain$sealedIsAir(
        final ChunkMD chunkMd, final BlockPos pos, final CallbackInfoReturnable<BlockMD> cir
    ) {
        if (MapSealFilter.hidesForMap(pos.getX(), pos.getY(), pos.getZ())) {
            cir.setReturnValue(BlockMD.AIRBLOCK);
        }
    }
}
