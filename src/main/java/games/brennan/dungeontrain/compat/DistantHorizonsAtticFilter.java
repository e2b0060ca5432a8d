package games.brennan.dungeontrain.compat;

import com.mojang.logging.LogUtils;
import com.seibel.distanthorizons.api.DhApi;
import com.seibel.distanthorizons.api.interfaces.block.IDhApiBlockStateWrapper;
import com.seibel.distanthorizons.api.interfaces.factories.IDhApiWrapperFactory;
import com.seibel.distanthorizons.api.methods.events.DhApiEventRegister;
import com.seibel.distanthorizons.api.methods.events.abstractEvents.DhApiChunkProcessingEvent;
import com.seibel.distanthorizons.api.methods.events.sharedParameterObjects.DhApiEventParam;

import games.brennan.dungeontrain.portal.PortalTwinRegion;

import org.slf4j.Logger;

/**
 * Registers a handler for Distant Horizons' {@linkplain DhApiChunkProcessingEvent chunk-processing event}
 * that replaces the blocks of the sunk zone's dimensional carriages with air in the LODs it builds.
 *
 * <p>Fails soft: if the handler cannot be bound, or later throws, the failure is logged and the filter
 * stays off.
 */
public final class DistantHorizonsAtticFilter {

    private static final Logger LOGGER = LogUtils.getLogger();

    private static final class ChunkCache {

        Object level;
        int chunkX = Integer.MIN_VALUE;
        int chunkZ = Integer.MIN_VALUE;
        PortalTwinRegion attic;
    }

    /**
     * One-entry cache per thread of the attic for the last level and chunk seen, since consecutive events
     * often report the same chunk.
     */
    private static final ThreadLocal<ChunkCache> CACHE = ThreadLocal.withInitial(ChunkCache::new);

    /**
     * Air block-state wrapper, fetched lazily from DH's wrapper factory; null until the factory is
     * available.
     */
    private static volatile IDhApiBlockStateWrapper air = null;

    /**
     * Set once the handler throws; the filter then stays off.
     */
    private static volatile boolean broken = false;

    private DistantHorizonsAtticFilter() {}

    public static void register() {
        try {
            DhApiEventRegister.on(DhApiChunkProcessingEvent.class, new AtticFilter());
            DistantHorizonsSunkAttic.register();
            LOGGER.info(
                "[DungeonTrain] Distant Horizons will leave the sunk zone's dimensional carriages out of its LODs"
            );
        } catch (Throwable t) {
            // Throwable so that linkage errors from a missing or changed Distant Horizons API are caught too.
            LOGGER.warn(
                "[DungeonTrain] Could not bind the Distant Horizons chunk filter; dimensional carriages may "
                + "show in the distance over the sunk zone: {}",
                t.toString()
            );
        }
    }

    /**
     * The attic for the chunk being processed, cached per thread by level and chunk.
     */
    private static PortalTwinRegion atticFor(DhApiChunkProcessingEvent.EventParam param) {
        final var level = param.levelWrapper.getWrappedMcObject();
        final var cache = CACHE.get();
        if (cache.level != level || cache.chunkX != param.chunkX || cache.chunkZ != param.chunkZ) {
            cache.level = level;
            cache.chunkX = param.chunkX;
            cache.chunkZ = param.chunkZ;
            cache.attic = DistantHorizonsSunkAttic.atticForChunk(level, param.chunkX);
        }
        return cache.attic;
    }

    private static IDhApiBlockStateWrapper air() {
        var cached = air;
        if (cached != null) {
            return cached;
        }
        final var factory = DhApi.Delayed.wrapperFactory;
        if (factory == null) {
            return null;
        }
        cached = factory.getAirBlockStateWrapper();
        air = cached;
        return cached;
    }

    private static final class AtticFilter extends DhApiChunkProcessingEvent {

        @Override
        public void blockOrBiomeChangedDuringChunkProcessing(DhApiEventParam<EventParam> event) {
            if (broken) {
                return;
            }
            try {
                final var param = event.value;
                if (param.getBlockOverride() != null) {
                    // An override is already set; leave it.
                    return;
                }
                if (!DistantHorizonsSunkAttic.hides(atticFor(param), param.blockPosY)) {
                    return;
                }
                // Already air; nothing to hide.
                if (param.currentBlock != null && param.currentBlock.isAir()) {
                    return;
                }
                final var replacement = air();
                if (replacement != null) {
                    param.setBlockOverride(replacement);
                }
            } catch (Throwable t) {
                broken = true;
                LOGGER.warn(
                    "[DungeonTrain] Distant Horizons chunk filter failed and is now off: {}",
                    t.toString()
                );
            }
        }
    }
}
