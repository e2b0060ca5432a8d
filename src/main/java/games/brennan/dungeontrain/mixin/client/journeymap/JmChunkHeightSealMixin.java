package games.brennan.dungeontrain.mixin.client.journeymap;

import games.brennan.dungeontrain.client.portal.MapSealFilter;

import net.minecraft.core.BlockPos;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Pseudo;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Seals the surface-derived top-down JourneyMap map.
 *
 * <p>The precipitation height JourneyMap reads for a column is clamped through
 * {@link MapSealFilter#clampSurfaceY}; unsealed columns keep their real height. Both
 * {@code ChunkMD} and {@code SnapshotChunkMD} are hooked.
 */
@Pseudo
@Mixin(targets = {"journeymap.client.model.chunk.ChunkMD", "journeymap.client.model.chunk.SnapshotChunkMD"}, remap = false)
public abstract class JmChunkHeightSealMixin {

    @Inject(method = "getPrecipitationHeight(Lnet/minecraft/core/BlockPos;)I", at = @At("RETURN"), cancellable = true, require = 0, remap = false)
    private void dungeontrain$clampToSeal(final BlockPos pos, final CallbackInfoReturnable<Integer> cir) {
        final int surface = cir.getReturnValueI();
        final int clamped = MapSealFilter.clampSurfaceY(pos.getX(), pos.getZ(), surface);
        if (clamped != surface) {
            cir.setReturnValue(clamped);
        }
    }
}
