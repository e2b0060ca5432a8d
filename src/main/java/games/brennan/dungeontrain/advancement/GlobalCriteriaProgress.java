package games.brennan.dungeontrain.advancement;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.mojang.logging.LogUtils;
import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;
import com.mojang.serialization.DynamicOps;
import com.mojang.serialization.JsonOps;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import games.brennan.dungeontrain.data.PlayerDataPaths;
import games.brennan.dungeontrain.player.DifficultyPartition;

import java.io.IOException;
import java.io.Reader;
import java.io.Writer;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;
import java.util.function.BiFunction;
import java.util.stream.Stream;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.Difficulty;

import org.slf4j.Logger;

public final class GlobalCriteriaProgress {

    private static final Logger LOGGER = LogUtils.getLogger();
    /** Upper bound on how long {@link #flush()} waits for the writer. */
    private static final long FLUSH_TIMEOUT_SECONDS = 10;

    public record Data(Map<ResourceLocation, List<String>> progress) {

        /**
         * A file lacking the "progress" field parses as empty progress rather than failing.
         */
        public static final Codec<Data> CODEC = RecordCodecBuilder.create(in -> in.group(
                Codec.unboundedMap(ResourceLocation.CODEC, Codec.STRING.listOf())
                        .optionalFieldOf("progress", Map.of())
                        .forGetter(Data::progress))
                .apply(in, Data::new));

        public static final Data EMPTY = new Data(Map.of());
    }

    private static final String SUFFIX = ".criteria.json";

    /** Identifies one player's achievement file for one difficulty partition. */
    private record Key(UUID uuid, String partition) {}

    private GlobalCriteriaProgress() {}

    /** Name of the file that holds this player's progress for this partition. */
    public static String fileName(UUID playerUuid, String partitionKey) {
        // When the partition's suffix is empty, the file name carries no partition segment, just
        // the UUID followed by ".criteria.json".
        return DifficultyPartition.suffixFor(partitionKey).isEmpty()
            ? playerUuid + SUFFIX
            : playerUuid + "." + partitionKey + SUFFIX;
    }

    /** The on-disk location of this player's progress for this partition. */
    public static Path file(UUID playerUuid, String partitionKey) {
        return PlayerDataPaths.dir("achievements")
                .resolve(fileName(playerUuid, partitionKey));
    }

    /** True when this player has a progress file in any partition. */
    public static boolean hasAny(UUID playerUuid) {
        for (String partition : ALL_PARTITIONS) {
            // Checks disk only, so progress still waiting in PENDING is not counted until written.
            if (Files.isRegularFile(resolver.apply(playerUuid, partition))) return true;
        }
        return false;
    }

    // ------------------------------------------------------------------
    // In-memory cache. The public accessors and mutators synchronise on
    // the class; file writes happen on the background writer thread.
    // ------------------------------------------------------------------

    /** Loaded progress, keyed by player and partition. */
    private static final Map<Key, Map<ResourceLocation, Set<String>>> CACHE = new ConcurrentHashMap<>();

    /**
     * Mutated snapshots awaiting a write. Consulted on cache miss so a bucket
     * evicted mid-write can never be repopulated from a lagging file; a fresh
     * copy replaces the entry on every mutation.
     */
    private static final Map<Key, Map<ResourceLocation, Set<String>>> PENDING = new ConcurrentHashMap<>();

    /** One background thread keeps disk I/O off whatever thread mutates progress. FIFO: writes land in mutation order. */
    private static final ExecutorService WRITER = Executors.newSingleThreadExecutor(runnable -> {
        Thread thread = new Thread(runnable, "DungeonTrain-CriteriaStore");
        // A daemon thread does not keep the JVM alive, so writes still queued at exit are lost
        // unless flushed first.
        thread.setDaemon(true);
        return thread;
    });

    /** Where a bucket lives. A field only so tests can run against a temp dir. */
    private static volatile BiFunction<UUID, String, Path> resolver = GlobalCriteriaProgress::file;

    /** Every file a player could have, across all difficulty partitions and the shared pool. Used for whole-player operations. */
    private static final List<String> ALL_PARTITIONS = Stream.concat(
            Arrays.stream(Difficulty.values()).map(DifficultyPartition::keyFor),
            Stream.of("shared"))
        .toList();

    /**
     * The criteria this player has completed in the given partition.
     * Unmodifiable — go through the mutators to change it.
     */
    public static synchronized Map<ResourceLocation, Set<String>> read(UUID playerUuid, String partitionKey) {
        return cached(new Key(playerUuid, partitionKey));
    }

    /** The criteria completed in {@code advancement} within this partition; empty when none. */
    public static synchronized Set<String> criteria(UUID playerUuid, String partitionKey, ResourceLocation advancement) {
        // Returns an immutable empty set when the advancement has no criteria in this partition.
        return read(playerUuid, partitionKey).getOrDefault(advancement, Set.of());
    }

    /**
     * Records {@code criteria} against {@code advancement} within this
     * partition.
     * @return how many were newly added (already-held ones are ignored).
     */
    public static synchronized int addAll(UUID playerUuid, String partitionKey,
                                          ResourceLocation advancement, Collection<String> criteria) {
        // An empty collection returns before the cache is touched or the file is loaded.
        if (criteria.isEmpty()) return 0;
        Key key = new Key(playerUuid, partitionKey);
        // Work on a copy because the cached map is unmodifiable and may be held by other readers.
        Map<ResourceLocation, Set<String>> current = mutableCopy(cached(key));
        Set<String> held = current.computeIfAbsent(advancement, id -> new LinkedHashSet<>());
        int before = held.size();
        held.addAll(criteria);
        int added = held.size() - before;
        // Nothing new means nothing is stored and no write is queued.
        if (added > 0) store(key, current);
        return added;
    }

    /**
     * Drops one criterion held within this partition. When it was the last
     * one held here, the advancement itself leaves the file.
     * @return true when a file entry actually changed.
     */
    public static synchronized boolean removeCriterion(UUID playerUuid, String partitionKey,
                                                       ResourceLocation advancement, String criterion) {
        Key key = new Key(playerUuid, partitionKey);
        Map<ResourceLocation, Set<String>> current = mutableCopy(cached(key));
        Set<String> held = current.get(advancement);
        // An absent advancement or criterion changes nothing and queues no write.
        if (held == null || !held.remove(criterion)) return false;
        if (held.isEmpty()) current.remove(advancement);
        store(key, current);
        return true;
    }

    /** Drops every criterion of {@code advancement} within this partition. @return true when a file entry actually changed. */
    public static synchronized boolean removeAdvancement(UUID playerUuid, String partitionKey,
                                                         ResourceLocation advancement) {
        Key key = new Key(playerUuid, partitionKey);
        Map<ResourceLocation, Set<String>> current = mutableCopy(cached(key));
        if (current.remove(advancement) == null) return false;
        store(key, current);
        return true;
    }

    /**
     * Sweeps {@code advancement} out of EVERY partition.
     * @return true when any file entry changed.
     */
    public static synchronized boolean removeEverywhere(UUID playerUuid, ResourceLocation advancement) {
        boolean removed = false;
        for (String partition : ALL_PARTITIONS) {
            // Uses |= rather than || so every partition is swept even after one has matched.
            removed |= removeAdvancement(playerUuid, partition, advancement);
        }
        return removed;
    }

    /**
     * Deletes progress IN EVERY PARTITION.
     * @return true when anything was deleted.
     */
    public static synchronized boolean deleteFor(UUID playerUuid) throws IOException {
        // Flush first so queued writes finish before the files are deleted; eviction then forces
        // the next read back to disk.
        flush();
        evict(playerUuid);
        // Writes still queued (a flush that timed out) must not bring the deleted progress back.
        PENDING.keySet().removeIf(key -> key.uuid().equals(playerUuid));
        boolean removed = false;
        for (String partition : ALL_PARTITIONS) {
            // Same: every partition file is attempted, not just the first one found.
            removed |= Files.deleteIfExists(resolver.apply(playerUuid, partition));
        }
        return removed;
    }

    // ------------------------------------------------------------------
    // Internals
    // ------------------------------------------------------------------

    /**
     * The cached map for {@code key}, loading from disk on a miss. The
     * returned map is UNMODIFIABLE and shared with other callers — it must
     * be replaced via {@link #store}, never mutated, which is what keeps
     * {@link #read} honest and the writer's snapshot frozen.
     */
    private static Map<ResourceLocation, Set<String>> cached(Key key) {
        return CACHE.computeIfAbsent(key, k -> {
            Map<ResourceLocation, Set<String>> pending = PENDING.get(k);
            // A pending snapshot is already frozen, so it is shared as-is. Only when nothing is
            // owed does the lagging file get read.
            return pending != null ? pending : freeze(readFile(resolver.apply(k.uuid(), k.partition())));
        });
    }

    /** Publishes a new snapshot: visible immediately, written in the background. Caller holds the lock. */
    private static void store(Key key, Map<ResourceLocation, Set<String>> progress) {
        // Freezing copies, so the caller's working map can change afterwards without touching the
        // cache or the writer's snapshot.
        Map<ResourceLocation, Set<String>> snapshot = freeze(progress);
        CACHE.put(key, snapshot);
        PENDING.put(key, snapshot);
        // One task per mutation, but each task writes whatever PENDING holds when it runs, so
        // bursts can skip intermediate states; later tasks for the same key then find the entry
        // cleared and return.
        WRITER.execute(() -> writePending(key));
    }

    /** Background writes must survive IO hiccups: the run keeps going off the cached data. */
    private static void writePending(Key key) {
        // Reads the latest snapshot rather than the one current at submission, so the file always
        // converges on the newest state.
        Map<ResourceLocation, Set<String>> snapshot = PENDING.get(key);
        if (snapshot == null) return;
        try {
            writeAtomic(resolver.apply(key.uuid(), key.partition()), snapshot);
        } catch (RuntimeException e) {
            LOGGER.error("[DungeonTrain] GlobalCriteriaProgress: background write for {} failed", key, e);
        }
        // Cleared only if it is still the snapshot written: a newer
        // mutation replaced the entry and still owes a write.
        PENDING.remove(key, snapshot);
    }

    private static Map<ResourceLocation, Set<String>> mutableCopy(Map<ResourceLocation, Set<String>> progress) {
        Map<ResourceLocation, Set<String>> copy = new LinkedHashMap<>();
        progress.forEach((id, criteria) -> copy.put(id, new LinkedHashSet<>(criteria)));
        return copy;
    }

    /** Deep-freezes, dropping empty entries. */
    private static Map<ResourceLocation, Set<String>> freeze(Map<ResourceLocation, Set<String>> progress) {
        // Empty criteria sets are dropped, so no advancement is ever written with an empty list.
        Map<ResourceLocation, Set<String>> copy = new LinkedHashMap<>();
        progress.forEach((id, criteria) -> {
            if (!criteria.isEmpty()) copy.put(id, Collections.unmodifiableSet(new LinkedHashSet<>(criteria)));
        });
        return Collections.unmodifiableMap(copy);
    }

    /**
     * Waits for all pending background writes — call before anything that
     * reads the file on another path.
     */
    public static void flush() {
        try {
            // An empty task on the single FIFO thread completes only after every write queued
            // before it. On timeout, writes may still be queued or running.
            WRITER.submit(() -> {}).get(FLUSH_TIMEOUT_SECONDS, TimeUnit.SECONDS);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            LOGGER.warn("[DungeonTrain] GlobalCriteriaProgress: flush interrupted");
        } catch (ExecutionException | TimeoutException e) {
            LOGGER.warn("[DungeonTrain] GlobalCriteriaProgress: flush did not finish: {}", e.toString());
        }
    }

    /** Drops every cached file for this player so the next read re-reads disk. Call only after {@link #flush()}. */
    public static void evict(UUID playerUuid) {
        // PENDING is untouched, so a miss after eviction still returns an unwritten snapshot
        // instead of the older file.
        CACHE.keySet().removeIf(key -> key.uuid().equals(playerUuid));
    }

    /** Flushes, then drops everything cached in every partition. */
    public static void flushAndClearAll() {
        flush();
        // PENDING is not cleared; anything a timed-out flush left behind still wins over the file
        // on the next miss.
        CACHE.clear();
    }

    /** Reads one file, tolerating corruption: a failed parse logs and reports no progress. */
    static Map<ResourceLocation, Set<String>> readFile(Path path) {
        // A missing file is simply no progress, not an error.
        if (!Files.isRegularFile(path)) return Map.of();
        try (Reader reader = Files.newBufferedReader(path)) {
            JsonElement element = JsonParser.parseReader(reader);
            DataResult<Data> result = Data.CODEC.parse(JsonOps.INSTANCE, element);
            if (result.error().isPresent()) {
                LOGGER.warn("[DungeonTrain] GlobalCriteriaProgress: failed to parse {}: {}",
                        path, result.error().get().message());
                return Map.of();
            }
            Map<ResourceLocation, Set<String>> progress = new LinkedHashMap<>();
            result.result().orElse(Data.EMPTY).progress()
                    .forEach((id, criteria) -> progress.put(id, new LinkedHashSet<>(criteria)));
            return progress;
        } catch (IOException | RuntimeException e) {
            LOGGER.warn("[DungeonTrain] GlobalCriteriaProgress: couldn't read {}: {}", path, e.toString());
            return Map.of();
        }
    }

    /**
     * Every failure here is logged and returned from, never thrown, so callers cannot tell whether
     * the file was written.
     */
    static void writeAtomic(Path path, Map<ResourceLocation, Set<String>> progress) {
        try {
            Files.createDirectories(path.getParent());
        } catch (IOException e) {
            LOGGER.error("[DungeonTrain] GlobalCriteriaProgress: failed to create dir {}: {}",
                    path.getParent(), e.getMessage());
            return;
        }
        // The codec stores lists; copying each set keeps its insertion order in the JSON.
        Map<ResourceLocation, List<String>> lists = new LinkedHashMap<>();
        progress.forEach((id, criteria) -> lists.put(id, new ArrayList<>(criteria)));
        DataResult<JsonElement> result = Data.CODEC.encodeStart(JsonOps.INSTANCE, new Data(lists));
        if (result.error().isPresent()) {
            LOGGER.error("[DungeonTrain] GlobalCriteriaProgress: encode failed: {}",
                    result.error().get().message());
            return;
        }
        // The temp file sits beside the target so the rename stays on one filesystem, which an
        // atomic move needs.
        Path tmp = path.resolveSibling(path.getFileName() + ".tmp");
        try (Writer writer = Files.newBufferedWriter(tmp)) {
            writer.write(result.result().orElseThrow().toString());
        } catch (IOException e) {
            LOGGER.error("[DungeonTrain] GlobalCriteriaProgress: write tmp {} failed: {}",
                    tmp, e.getMessage());
            return;
        }
        try {
            // Where atomic moves are not supported, this falls back to a plain replacing move
            // below.
            Files.move(tmp, path, StandardCopyOption.REPLACE_EXISTING, StandardCopyOption.ATOMIC_MOVE);
        } catch (IOException e) {
            try {
                Files.move(tmp, path, StandardCopyOption.REPLACE_EXISTING);
            } catch (IOException e2) {
                LOGGER.error("[DungeonTrain] GlobalCriteriaProgress: rename {} -> {} failed: {}",
                        tmp, path, e2.getMessage());
            }
        }
    }

    /** Points the store at a temp dir and clears any state, for tests. */
    static void useDirectoryForTests(Path dir) {
        // Flush before swapping the resolver: queued writes resolve their path when they run and
        // would otherwise land in the new directory.
        flushAndClearAll();
        resolver = (uuid, partition) -> dir.resolve(fileName(uuid, partition));
    }

    /** Restores the real resolver and clears state, for tests. */
    static void resetForTests() {
        flushAndClearAll();
        resolver = GlobalCriteriaProgress::file;
    }
}
