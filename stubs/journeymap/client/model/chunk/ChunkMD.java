// Stand-in for JourneyMap's ChunkMD: the map's view of one chunk; the column height it reads goes through the woven handlers.
package journeymap.client.model.chunk;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;
import net.neoforged.fml.loading.MixinCallbacks;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

public class ChunkMD {
    private final Level level;
    private final ChunkPos pos;

    public ChunkMD(Level level, ChunkPos pos) {
        this.level = level;
        this.pos = pos;
    }

    public Level level() { return level; }

    /** One above the highest block of the column, from the top of the world down. */
    public int getPrecipitationHeight(BlockPos pos) {
        int y = 320;
        while (y > -64 && level.getBlockState(new BlockPos(pos.getX(), y - 1, pos.getZ())).isAir()) y--;
        CallbackInfoReturnable<Integer> cir = new CallbackInfoReturnable<>("getPrecipitationHeight", true, y);
        MixinCallbacks.inject(getClass(), "getPrecipitationHeight", "RETURN", this, cir, pos);
        return cir.getReturnValue();
    }
}
