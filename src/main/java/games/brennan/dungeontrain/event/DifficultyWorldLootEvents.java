package games.brennan.dungeontrain.event;

import com.mojang.logging.LogUtils;

import dev.ryanhcode.sable.sublevel.ServerSubLevel;
import dev.ryanhcode.sable.sublevel.plot.PlotChunkHolder;

import games.brennan.dungeontrain.config.DungeonTrainConfig;
import games.brennan.dungeontrain.mixin.ChunkMapChunksInvoker;
import games.brennan.dungeontrain.player.DifficultyPartition;
import games.brennan.dungeontrain.registry.ModDataAttachments;
import games.brennan.dungeontrain.ship.ManagedShip;
import games.brennan.dungeontrain.ship.sable.SableManagedShip;
import games.brennan.dungeontrain.train.Trains;
import games.brennan.dungeontrain.world.DifficultyLootClear;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Queue;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentLinkedQueue;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Vec3i;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ChunkHolder;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.chunk.LevelChunk;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.EntityJoinLevelEvent;
import net.neoforged.neoforge.event.level.ChunkEvent;
import net.neoforged.neoforge.event.server.ServerStoppedEvent;
import net.neoforged.neoforge.event.tick.ServerTickEvent;

import org.slf4j.Logger;

/**
 * Clears world loot when the difficulty partition changes. Chunks record the partition key
 * they were last swept under in the {@code DIFFICULTY_LOOT_KEY} data attachment; a chunk
 * that loads with a stale key is queued and swept on the next server tick. Handled
 * entities are tagged with the current key and cleared (or, for item entities, refused)
 * when they join with a stale one.
 *
 * <p>On a swap, loaded chunks, resident carriage plots and handled entities are swept
 * right away. Carriages of registered trains that were not resident at that moment are
 * remembered and swept once they come back.</p>
 *
 * <p>Chunk-load and entity-join handling only runs while
 * {@code DungeonTrainConfig.getDifficultyIsolatedStash()} is on.</p>
 */
@EventBusSubscriber(modid = "dungeontrain")
public final class DifficultyWorldLootEvents {

    private static final Logger LOGGER = LogUtils.getLogger();
    private record StaleChunk(ServerLevel level, ChunkPos pos) {}

    /** How often, in ticks, held carriages are checked for their return. */
    private static final int HELD_CHECK_INTERVAL_TICKS = 20;

    /**
     * Sub-level ids of registered carriages the last swap could not sweep because they were
     * not resident. An entry is removed and its plot swept once the carriage is resident again.
     */
    private static final Set<UUID> HELD_AT_SWAP = new HashSet<>();

    /** Containers with rolled items left untouched during the current swap (log diagnostics only). */
    private static int keptRolled;

    private static final Queue<StaleChunk> STALE_CHUNKS = new ConcurrentLinkedQueue<>();

    private DifficultyWorldLootEvents() {}

    /** Swap hook: sweeps everything currently loaded and stamps it with {@code toKey}. */
    static void onSwap(MinecraftServer server, String fromKey, String toKey) {
        long t0 = System.nanoTime();
        keptRolled = 0;
        int containers = 0, entities = 0;
        Set<UUID> sweptShips = new HashSet<>();
        for (ServerLevel level : server.getAllLevels()) {
            // Containers in every loaded chunk
            for (LevelChunk chunk : loadedChunks(level)) {
                containers += sweepChunk(level, chunk, toKey);
            }
            // Resident carriage plots; non-resident ones are picked up by the HELD_AT_SWAP
            // bookkeeping below
            for (Trains.Carriage c : Trains.allCarriages(level)) {
                if (!c.ship().isResident()) continue;
                containers += sweepPlot(level, c.ship(), toKey);
                sweptShips.add(c.ship().subLevelId());
            }
            // Handled loose entities
            entities += sweepEntities(level, toKey);
        }
        // Hold every registered ship this swap's sweeps did not reach; it is swept once it
        // becomes resident again
        for (var trainId : Trains.registeredTrainIds()) {
            for (var entry : Trains.knownGroups(trainId).values()) {
                if (entry == null) continue;
                if (!sweptShips.contains(entry.subLevelId())) {
                    HELD_AT_SWAP.add(entry.subLevelId());
                }
            }
        }
        LOGGER.info("[DungeonTrain] difficulty loot clear {} → {}: emptied {} container(s) (kept {} untouched), {} entit(y/ies); {} held carriage(s) wait for their return; took {} ms",
            fromKey, toKey, containers, keptRolled, entities, HELD_AT_SWAP.size(),
            (System.nanoTime() - t0) / 1_000_000L);
    }

    // ---- chunk load: stale containers after the partition switched ----------------

    @SubscribeEvent
    public static void onChunkLoad(ChunkEvent.Load event) {
        if (!(event.getLevel() instanceof ServerLevel level)) return;
        if (!(event.getChunk() instanceof LevelChunk chunk)) return;
        if (!DungeonTrainConfig.getDifficultyIsolatedStash()) return;
        String current = DifficultyPartition.keyFor(level);
        String recorded = chunk.getData(ModDataAttachments.DIFFICULTY_LOOT_KEY.get());
        if (DifficultyLootClear.isStale(recorded, current)) {
            // Deferred to the next server tick rather than swept during the load event
            STALE_CHUNKS.add(new StaleChunk(level, chunk.getPos()));
        } else if (recorded.isEmpty()) {
            // A chunk without a recorded key just takes the current one
            chunk.setData(ModDataAttachments.DIFFICULTY_LOOT_KEY.get(), current);
        }
    }

    // ---- entity join: stolen carts, dropped items ---------------------------------

    @SubscribeEvent
    public static void onEntityJoin(EntityJoinLevelEvent event) {
        if (!(event.getLevel() instanceof ServerLevel level)) return;
        Entity e = event.getEntity();
        if (!DifficultyLootClear.handles(e)) return;
        if (!DungeonTrainConfig.getDifficultyIsolatedStash()) return;
        String current = DifficultyPartition.keyFor(level);
        String recorded = DifficultyLootClear.entityKey(e);
        if (recorded.isEmpty()) {
            // First time this entity is seen: fingerprint it as a fresh spawn
            DifficultyLootClear.fingerprintSpawn(e);
        }
        if (DifficultyLootClear.isStale(recorded, current)) {
            if (e instanceof ItemEntity) {
                // Items from another partition never join
                event.setCanceled(true);
                return;
            }
            DifficultyLootClear.clearEntity(e);
        }
        DifficultyLootClear.tagEntity(e, current);
    }

    // ---- server tick: sweep the stale-chunk queue, return held carriages ----------

    @SubscribeEvent
    public static void onServerTick(ServerTickEvent.Post event) {
        StaleChunk s;
        while ((s = STALE_CHUNKS.poll()) != null) {
            LevelChunk chunk = s.level().getChunkSource().getChunkNow(s.pos().x, s.pos().z);
            if (chunk != null) sweepChunk(s.level(), chunk,
                DifficultyPartition.keyFor(s.level()));
        }
        if (HELD_AT_SWAP.isEmpty()) return;
        MinecraftServer server = event.getServer();
        if (server.getTickCount() % HELD_CHECK_INTERVAL_TICKS != 0) return;
        for (ServerLevel level : server.getAllLevels()) {
            for (Trains.Carriage c : Trains.allCarriages(level)) {
                var ship = c.ship();
                if (!ship.isResident() || !HELD_AT_SWAP.remove(ship.subLevelId())) continue;
                int n = sweepPlot(level, ship, DifficultyPartition.keyFor(level));
                if (n > 0) {
                    LOGGER.info("[DungeonTrain] difficulty loot clear: returning carriage {} had {} container(s) emptied",
                        ship.subLevelId(), n);
                }
            }
        }
    }

    @SubscribeEvent
    public static void onServerStopped(ServerStoppedEvent event) {
        HELD_AT_SWAP.clear();
        STALE_CHUNKS.clear();
    }

    // ---- fingerprinting hooks: carriage shells, moving rooms ----------------------

    /**
     * Fingerprint every block entity in the loaded plot chunks of a Sable carriage.
     */
    public static void fingerprintCarriage(ServerLevel level, ManagedShip ship) {
        if (!(ship instanceof SableManagedShip mine)
            || mine.subLevel() == null) return;
        for (var holder : mine.subLevel().getPlot().getLoadedChunks()) {
            LevelChunk chunk = holder.getChunk();
            if (chunk == null) continue;
            for (BlockEntity be : chunk.getBlockEntities().values()) {
                DifficultyLootClear.fingerprintPlaced(level, be);
            }
        }
    }

    /**
     * Fingerprint every block entity inside the box starting at {@code origin} with the given
     * size, looking only at chunks that are already loaded.
     */
    public static void fingerprintRoom(ServerLevel level, BlockPos origin, Vec3i size) {
        BlockPos max = origin.offset(size.getX() - 1, size.getY() - 1, size.getZ() - 1);
        int minCx = origin.getX() >> 4, maxCx = max.getX() >> 4;
        int minCz = origin.getZ() >> 4, maxCz = max.getZ() >> 4;
        for (int cx = minCx; cx <= maxCx; cx++) {
            for (int cz = minCz; cz <= maxCz; cz++) {
                LevelChunk chunk = level.getChunkSource().getChunkNow(cx, cz);
                if (chunk == null) continue;
                for (BlockEntity be : chunk.getBlockEntities().values()) {
                    BlockPos p = be.getBlockPos();
                    if (p.getX() < origin.getX() || p.getY() < origin.getY() || p.getZ() < origin.getZ()
                        || p.getX() > max.getX() || p.getY() > max.getY() || p.getZ() > max.getZ()) continue;
                    DifficultyLootClear.fingerprintPlaced(level, be);
                }
            }
        }
    }

    // ---- scans --------------------------------------------------------------------

    private static List<LevelChunk> loadedChunks(ServerLevel level) {
        List<LevelChunk> out = new ArrayList<>();
        var chunkMap = ((ChunkMapChunksInvoker) level.getChunkSource().chunkMap).dungeontrain$getChunks();
        for (ChunkHolder ch : chunkMap) {
            LevelChunk c = ch.getFullChunkFuture()
                .getNow(ChunkHolder.UNLOADED_LEVEL_CHUNK)
                .orElse(null);
            if (c != null) out.add(c);
        }
        return out;
    }

    /**
     * Sweep one chunk's block entities and stamp its key. Returns the number of
     * containers emptied this pass.
     */
    private static int sweepChunk(ServerLevel level, LevelChunk chunk, String key) {
        int emptied = 0;
        for (BlockPos pos : new ArrayList<>(chunk.getBlockEntitiesPos())) {
            BlockEntity be = chunk.getBlockEntity(pos, LevelChunk.EntityCreationType.IMMEDIATE);
            if (be == null) continue;
            if (DifficultyLootClear.clearBlockEntity(level, be)) {
                emptied++;
                LOGGER.debug("[DungeonTrain] difficulty loot clear: emptied {} at {} in {}",
                    be.getBlockState().getBlock(), pos, level.dimension().location());
            } else if (be.getPersistentData().contains("dt_rolled_items")) {
                keptRolled++;
            }
        }
        chunk.setData(ModDataAttachments.DIFFICULTY_LOOT_KEY.get(), key);
        return emptied;
    }

    /**
     * Sweep every loaded plot chunk of a Sable carriage; same accounting as
     * {@link #sweepChunk}.
     */
    private static int sweepPlot(ServerLevel level, ManagedShip ship, String key) {
        if (!(ship instanceof SableManagedShip mine)) return 0;
        ServerSubLevel sub = mine.subLevel();
        if (sub == null) return 0;
        int emptied = 0;
        for (PlotChunkHolder holder : sub.getPlot().getLoadedChunks()) {
            LevelChunk chunk = holder.getChunk();
            if (chunk == null) continue;
            emptied += sweepChunk(level, chunk, key);
        }
        return emptied;
    }

    /**
     * Clear every handled entity in one level and tag the ones still present with
     * {@code key}. Returns the number of entities cleared.
     */
    private static int sweepEntities(ServerLevel level, String key) {
        List<Entity> handled = new ArrayList<>();
        for (Entity e : level.getAllEntities()) {
            if (DifficultyLootClear.handles(e)) handled.add(e);
        }
        int cleared = 0;
        for (Entity e : handled) {
            if (DifficultyLootClear.clearEntity(e)) {
                cleared++;
                LOGGER.debug("[DungeonTrain] difficulty loot clear: emptied {} at {} in {}",
                    e.getType(), e.blockPosition(), level.dimension().location());
            }
            // Entities that were not removed by the clear carry the new key
            if (!e.isRemoved()) DifficultyLootClear.tagEntity(e, key);
        }
        return cleared;
    }
}
