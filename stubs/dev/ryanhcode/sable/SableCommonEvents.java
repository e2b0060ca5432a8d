// Stand-in for Sable's common events: each block change of a level, with the sub-level bookkeeping Sable does for a plot block,
// and each entity added inside a plot.
package dev.ryanhcode.sable;

import dev.ryanhcode.sable.sublevel.ServerSubLevel;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.LevelChunk;
import net.neoforged.fml.loading.MixinCallbacks;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

public final class SableCommonEvents {
    private SableCommonEvents() {}

    /** A block of {@code chunk} changed at {@code x, y, z} (the plot's own coordinates): a plot block changes its sub-level's mass. */
    public static void handleBlockChange(ServerLevel level, LevelChunk chunk, int localX, int y, int localZ, BlockState oldState, BlockState newState) {
        CallbackInfo ci = new CallbackInfo("handleBlockChange", true);
        MixinCallbacks.inject(SableCommonEvents.class, "handleBlockChange", "HEAD", null, ci, level, chunk, localX, y, localZ, oldState, newState);
        if (ci.isCancelled()) return;
        ServerSubLevel sub = ServerSubLevel.at(level, chunk.getPos());
        if (sub != null && oldState.isAir() != newState.isAir()) sub.changeMass(localX, y, localZ, newState.isAir() ? -1 : 1);
        MixinCallbacks.inject(SableCommonEvents.class, "handleBlockChange", "TAIL", null, new CallbackInfo("handleBlockChange", false), level, chunk, localX, y, localZ, oldState, newState);
    }

    /** An entity added inside a sub-level's plot stands in the world where the sub-level's pose puts that point. */
    public static void handleEntityAdded(ServerLevel level, net.minecraft.world.entity.Entity entity) {
        ServerSubLevel sub = ServerSubLevel.at(level, new net.minecraft.world.level.ChunkPos(entity.blockPosition()));
        if (sub == null || !sub.getPlot().contains(entity.blockPosition())) return;
        org.joml.Vector3d world = sub.toWorld(new org.joml.Vector3d(entity.getX(), entity.getY(), entity.getZ()));
        entity.setPos(world.x, world.y, world.z);
    }
}
