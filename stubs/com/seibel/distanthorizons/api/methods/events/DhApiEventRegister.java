// Stand-in for Distant Horizons' event register: keeps the chunk-processing handlers, and hands each block of a chunk
// being turned into LODs to them (process), returning the block the LOD keeps.
package com.seibel.distanthorizons.api.methods.events;

import com.seibel.distanthorizons.api.interfaces.block.IDhApiBlockStateWrapper;
import com.seibel.distanthorizons.api.interfaces.world.IDhApiLevelWrapper;
import com.seibel.distanthorizons.api.methods.events.abstractEvents.DhApiChunkProcessingEvent;
import com.seibel.distanthorizons.api.methods.events.sharedParameterObjects.DhApiEventParam;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public final class DhApiEventRegister {
    private static final List<DhApiChunkProcessingEvent> HANDLERS = new CopyOnWriteArrayList<>();

    private DhApiEventRegister() {}

    public static <T extends DhApiChunkProcessingEvent> void on(Class<DhApiChunkProcessingEvent> event, T handler) {
        HANDLERS.add(handler);
    }

    public static IDhApiBlockStateWrapper process(IDhApiLevelWrapper level, int chunkX, int chunkZ, int y, IDhApiBlockStateWrapper block) {
        DhApiChunkProcessingEvent.EventParam param = new DhApiChunkProcessingEvent.EventParam(level, chunkX, chunkZ, y, block);
        for (DhApiChunkProcessingEvent handler : HANDLERS) handler.blockOrBiomeChangedDuringChunkProcessing(new DhApiEventParam<>(param));
        return param.getBlockOverride() != null ? param.getBlockOverride() : block;
    }
}
