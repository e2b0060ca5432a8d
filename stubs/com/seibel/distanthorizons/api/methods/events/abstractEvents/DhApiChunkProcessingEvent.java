// Stand-in for Distant Horizons' chunk-processing event: told of each block as a chunk is turned into LODs; may override it.
package com.seibel.distanthorizons.api.methods.events.abstractEvents;

import com.seibel.distanthorizons.api.interfaces.block.IDhApiBlockStateWrapper;
import com.seibel.distanthorizons.api.interfaces.world.IDhApiLevelWrapper;
import com.seibel.distanthorizons.api.methods.events.sharedParameterObjects.DhApiEventParam;

public abstract class DhApiChunkProcessingEvent {
    public abstract void blockOrBiomeChangedDuringChunkProcessing(DhApiEventParam<EventParam> event);

    public static final class EventParam {
        public final IDhApiLevelWrapper levelWrapper;
        public final int chunkX;
        public final int chunkZ;
        public final int blockPosY;
        public final IDhApiBlockStateWrapper currentBlock;
        private IDhApiBlockStateWrapper blockOverride;

        public EventParam(IDhApiLevelWrapper levelWrapper, int chunkX, int chunkZ, int blockPosY, IDhApiBlockStateWrapper currentBlock) {
            this.levelWrapper = levelWrapper;
            this.chunkX = chunkX;
            this.chunkZ = chunkZ;
            this.blockPosY = blockPosY;
            this.currentBlock = currentBlock;
        }

        public IDhApiBlockStateWrapper getBlockOverride() { return blockOverride; }

        public void setBlockOverride(IDhApiBlockStateWrapper block) { blockOverride = block; }
    }
}
