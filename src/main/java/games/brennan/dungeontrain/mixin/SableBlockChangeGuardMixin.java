/*
 * Hooks Sable's per-block change handler twice: at its start to cancel it while WorldgenForceGuard
 * is active, and at its end to pass the change to the carriage trackers. The tail hook looks up
 * which carriage sub-level the chunk belongs to. For every carriage it then notifies pivot
 * pinning, player-placed block tracking, forced-connect cells and the portal edit mirror. Only
 * shared carriages go further: the registry resolves an instance, non-build changes are dropped,
 * and the position is either held as a mob break or queued on that instance.
 */
package games.brennan.dungeontrain.mixin;

import dev.ryanhcode.sable.SableCommonEvents;
import dev.ryanhcode.sable.sublevel.ServerSubLevel;
import dev.ryanhcode.sable.sublevel.plot.LevelPlot;

import games.brennan.dungeontrain.portal.PortalEditMirror;
import games.brennan.dungeontrain.ship.sable.CarriagePivotPin;
import games.brennan.dungeontrain.ship.sable.CarriagePlotResolver;
import games.brennan.dungeontrain.ship.sable.WorldgenForceGuard;
import games.brennan.dungeontrain.train.ForcedConnectCells;
import games.brennan.dungeontrain.train.MobBreakContext;
import games.brennan.dungeontrain.train.PlayerPlacedTrainBlocks;
import games.brennan.dungeontrain.train.SharedCarriageChangeFilter;
import games.brennan.dungeontrain.train.SharedCarriageRegistry;

import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.LevelChunk;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(value = SableCommonEvents.class, remap = false)
public abstract class SableBlockChangeGuardMixin {

    /**
     * Cancels Sable's per-block change handling while
     * {@link WorldgenForceGuard} is active.
     */
    @Inject(
        method = "handleBlockChange",
        at = @At("HEAD"),
        cancellable = true,
        remap = false
    )
    private static void dungeontrain$skipDuringWorldgenForce(
        ServerLevel level,
        LevelChunk chunk,
        int localX,
        int y,
        int localZ,
        BlockState oldState,
        BlockState newState,
        CallbackInfo ci
    ) {
        if (WorldgenForceGuard.isActive()) {
            ci.cancel();
        }
    }

    /**
     * After Sable handles this block change, notifies the carriage trackers
     * and, if the chunk belongs to a shared carriage's sub-level, queues the
     * position for that carriage.
     */
    @Inject(
        method = "handleBlockChange",
        at = @At("TAIL"),
        remap = false
    )
    private static void dungeontrain$trackSharedCarriageEdit(
        ServerLevel level,
        LevelChunk chunk,
        int localX,
        int y,
        int localZ,
        BlockState oldState,
        BlockState newState,
        CallbackInfo ci
    ) {
        // Matches the head guard, so no tracker sees changes made while the guard is active.
        if (WorldgenForceGuard.isActive()) return;
        ServerSubLevel sub = CarriagePlotResolver.subLevelAt(level, chunk.getPos());
        // Chunks that are not in any carriage plot give null and are ignored.
        if (sub == null) return;
        LevelPlot plot = sub.getPlot();
        CarriagePivotPin.repinAfterMassChange(sub);
        // The flag passed here and to ForcedConnectCells is true only when the block type itself
        // changed, not when only the state's properties changed.
        PlayerPlacedTrainBlocks.onBlockChanged(sub, localX, y, localZ,
            oldState.getBlock() != newState.getBlock());
        // Runs for every carriage, shared or not.
        ForcedConnectCells.onBlockChanged(sub, localX, y, localZ,
            oldState.getBlock() != newState.getBlock());
        PortalEditMirror.onCarriageBlockChanged(level, plot, localX, y, localZ, newState);
        UUID subId = sub.getUniqueId();
        // Carriages that are not shared stop here, after the common trackers have already run.
        if (!SharedCarriageRegistry.hasSubLevel(subId)) return;
        SharedCarriageRegistry.Instance inst = SharedCarriageRegistry.resolve(subId, localX, y, localZ);
        // A null or culled instance gets no queued edits.
        if (inst == null || inst.isCulled()) return;
        if (!SharedCarriageChangeFilter.isBuildChange(oldState, newState, inst.isOnRelay())) return;

        // A mob break in a session without a player edit yet is held instead of queued.
        if (MobBreakContext.isActive() && !inst.isBlockEditedThisSession()) {
            // The position is built from localX, y and localZ exactly as they were passed in, the
            // same form used for enqueue below.
            inst.holdMobBreak(new BlockPos(localX, y, localZ));
            return;
        }

        inst.enqueue(new BlockPos(localX, y, localZ));
        // Once the session is marked as edited, later mob breaks in it are queued instead of held.
        inst.markBlockEdited();
    }
}
