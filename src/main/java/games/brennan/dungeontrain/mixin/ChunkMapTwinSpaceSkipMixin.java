/*
 * Makes a player held by PortalTwinChunkHold also count as skipped in ChunkMap.skipPlayer, by
 * adjusting the result only after vanilla has made its own decision.
 */
package games.brennan.dungeontrain.mixin;

import games.brennan.dungeontrain.portal.PortalTwinChunkHold;

import net.minecraft.server.level.ChunkMap;
import net.minecraft.server.level.ServerPlayer;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Chunk-vision gate: a player held by {@link PortalTwinChunkHold} is also
 * reported as skipped by {@code ChunkMap.skipPlayer}.
 */
@Mixin(ChunkMap.class)
public abstract class ChunkMapTwinSpaceSkipMixin {

    @Inject(method = "skipPlayer", at = @At("RETURN"), cancellable = true)
    private void dungeontrain$skipTwinSpacePlayer(ServerPlayer player,
                                                   CallbackInfoReturnable<Boolean> cir) {
        // An already-true result is left as it is, so the hold can only add skips and never clears
        // one that vanilla chose.
        if (cir.getReturnValueZ()) {
            return;
        }
        if (PortalTwinChunkHold.isHeld(player)) {
            cir.setReturnValue(true);
        }
    }
}
