package games.brennan.dungeontrain.compat.photo;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.mojang.logging.LogUtils;
import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;
import com.mojang.serialization.DynamicOps;
import com.mojang.serialization.JsonOps;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import games.brennan.dungeontrain.data.PlayerDataPaths;

import java.io.IOException;
import java.io.Reader;
import java.io.Writer;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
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
import java.util.function.Function;

import org.slf4j.Logger;

/**
 * Persists the per-player global photo-progress records. One small JSON file per player:
 * {@code <uuid>.photos.json} in the {@code stats} player data directory.
 *
 * <p>Beside the per-category counts it remembers the collected biome ids. Records are
 * combined by a per-category {@code Math.max} merge plus a biome union, writes happen on
 * a background thread, and a malformed file is logged and treated as empty.</p>
 */
public final class GlobalPhotoProgress {

    private static final Logger LOGGER = LogUtils.getLogger();

    /** Longest {@link #flush()} waits for the writer. */
    private static final long FLUSH_TIMEOUT_SECONDS = 10L;

    /** Per-player tallies: category -> count, plus the collected biome ids. */
    public record Tally(Map<String, Integer> counts, Set<String> biomes) {
        public static final Codec<Tally> CODEC = RecordCodecBuilder.create(in -> in.group(
            Codec.unboundedMap(Codec.STRING, Codec.INT).optionalFieldOf("counts", Map.of())
                .forGetter(Tally::counts),
            Codec.STRING.listOf().<Set<String>>xmap(LinkedHashSet::new, List::copyOf).optionalFieldOf("biomes", Set.of())
                .forGetter(Tally::biomes)
        ).apply(in, Tally::new));

        public static final Tally EMPTY = new Tally(Map.of(), Set.of());

        public Tally {
            counts = Collections.unmodifiableMap(new LinkedHashMap<>(counts));
            biomes = Collections.unmodifiableSet(new LinkedHashSet<>(biomes));
        }

        /** Field-wise merge — counts take the max per category, biomes union. */
        public Tally merge(Tally other) {
            Map<String, Integer> mergedCounts = new LinkedHashMap<>(counts);
            other.counts.forEach((category, n) -> mergedCounts.merge(category, n, Math::max));
            Set<String> mergedBiomes = new LinkedHashSet<>(biomes);
            mergedBiomes.addAll(other.biomes);
            return new Tally(mergedCounts, mergedBiomes);
        }
    }

    /** In-memory mirror of each player's tally; entries populate on first read. */
    private static final Map<UUID, Tally> CACHE = new ConcurrentHashMap<>();

    /** Mutations not yet on disk: read-your-writes before the background writer catches up. */
    private static final Map<UUID, Tally> PENDING = new ConcurrentHashMap<>();

    /** The single background writer — exactly one {@link #writePending} runs at a time. */
    private static final ExecutorService WRITER = Executors.newSingleThreadExecutor(runnable -> {
        Thread thread = new Thread(runnable, "DungeonTrain-PhotoProgress");
        thread.setDaemon(true);
        return thread;
    });

    /** Where {@code uuid}'s tally lives. Tests re-point it at their temp directory. */
    private static volatile Function<UUID, Path> resolver = GlobalPhotoProgress::file;

    private GlobalPhotoProgress() {
    }

    /** The player's tally file in the {@code stats} player data directory. */
    public static Path file(UUID playerUuid) {
        return PlayerDataPaths.dir("stats").resolve(playerUuid + ".photos.json");
    }

    /** Whether {@code playerUuid} has a tally file on disk — a stat-only check that never warms {@link #CACHE} or {@link #PENDING}. */
    public static boolean hasAny(UUID playerUuid) {
        return Files.isRegularFile(resolver.apply(playerUuid));
    }

    public static synchronized Tally read(UUID playerUuid) {
        return cached(playerUuid);
    }

    /** Merges {@code tally} into {@code playerUuid}'s record and returns the result. The merged tally is visible to {@link #read} immediately, and its file write lands shortly after on {@link #WRITER}. */
    public static synchronized Tally merge(UUID playerUuid, Tally tally) {
        Tally current = cached(playerUuid);
        Tally merged = current.merge(tally);
        if (!merged.equals(current)) {
            CACHE.put(playerUuid, merged);
            PENDING.put(playerUuid, merged);
            WRITER.execute(() -> writePending(playerUuid));
        }
        return merged;
    }

    /** Forgets {@code playerUuid}'s record. Waits out any queued write first so it cannot resurrect the file, and reports whether a file was actually deleted. */
    public static synchronized boolean deleteFor(UUID playerUuid) throws IOException {
        flush();
        evict(playerUuid);
        return Files.deleteIfExists(resolver.apply(playerUuid));
    }

    /** Drops the in-memory copy; the next read reloads it from pending writes or disk. */
    public static void evict(UUID playerUuid) {
        CACHE.remove(playerUuid);
    }

    /** Full flush plus dropping every cached player. */
    public static void flushAndClearAll() {
        flush();
        CACHE.clear();
    }

    /** Waits for every queued write to land, up to {@link #FLUSH_TIMEOUT_SECONDS}. */
    public static void flush() {
        try {
            WRITER.submit(() -> { }).get(FLUSH_TIMEOUT_SECONDS, TimeUnit.SECONDS);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            LOGGER.warn("[DungeonTrain] GlobalPhotoProgress: flush interrupted");
        } catch (ExecutionException | TimeoutException e) {
            LOGGER.warn("[DungeonTrain] GlobalPhotoProgress: flush did not finish: {}", e.toString());
        }
    }

    /** The player's tally: warm cache, else the newest unwritten mutation ({@link #PENDING} wins over disk), else one disk read that then lives in the cache. */
    private static Tally cached(UUID playerUuid) {
        return CACHE.computeIfAbsent(playerUuid, uuid -> {
            Tally pending = PENDING.get(uuid);
            return pending != null ? pending : readFile(resolver.apply(uuid));
        });
    }

    /** Background half of {@link #merge}: writes the player's newest pending tally, then clears it unless a newer one arrived meanwhile. A task that finds nothing pending no-ops. */
    private static void writePending(UUID playerUuid) {
        Tally snapshot = PENDING.get(playerUuid);
        if (snapshot == null) {
            return;
        }
        try {
            writeAtomic(resolver.apply(playerUuid), snapshot);
        } catch (RuntimeException e) {
            LOGGER.error("[DungeonTrain] GlobalPhotoProgress: background write for {} failed", playerUuid, e);
        }
        PENDING.remove(playerUuid, snapshot);
    }

    static Tally readFile(Path path) {
        if (!Files.isRegularFile(path)) {
            return Tally.EMPTY;
        }
        try (Reader reader = Files.newBufferedReader(path)) {
            JsonElement element = JsonParser.parseReader(reader);
            DataResult<Tally> result = Tally.CODEC.parse(JsonOps.INSTANCE, element);
            if (result.error().isPresent()) {
                // Log it, treat it as empty, and leave the file untouched.
                LOGGER.warn("[DungeonTrain] GlobalPhotoProgress: failed to parse {}: {}",
                    path, result.error().get().message());
                return Tally.EMPTY;
            }
            return result.result().orElse(Tally.EMPTY);
        } catch (IOException | RuntimeException e) {
            LOGGER.warn("[DungeonTrain] GlobalPhotoProgress: couldn't read {}: {}", path, e.toString());
            return Tally.EMPTY;
        }
    }

    /** Writes {@code tally} to a sibling {@code .tmp} and renames it over {@code path} — a crash mid-write leaves the previous file intact, never a half-written one. */
    static void writeAtomic(Path path, Tally tally) {
        DataResult<JsonElement> result = Tally.CODEC.encodeStart(JsonOps.INSTANCE, tally);
        if (result.error().isPresent()) {
            LOGGER.error("[DungeonTrain] GlobalPhotoProgress: encode failed: {}", result.error().get().message());
            return;
        }
        Path tmp = path.resolveSibling(path.getFileName() + ".tmp");
        try {
            Files.createDirectories(path.getParent());
            try (Writer writer = Files.newBufferedWriter(tmp)) {
                writer.write(result.result().orElseThrow().toString());
            }
            try {
                Files.move(tmp, path, StandardCopyOption.REPLACE_EXISTING, StandardCopyOption.ATOMIC_MOVE);
            } catch (IOException e) {
                // The platform can't do an atomic rename here — fall back to a
                // plain replace; the .tmp staging still keeps a torn write from
                // landing on the live file.
                Files.move(tmp, path, StandardCopyOption.REPLACE_EXISTING);
            }
        } catch (IOException e) {
            LOGGER.error("[DungeonTrain] GlobalPhotoProgress: write {} failed: {}", path, e.getMessage());
        }
    }

    // === Test support ===

    /** Re-points all tallies at {@code dir} (drained and cleared first, so no queued write leaks across tests). */
    static void useDirectoryForTests(Path dir) {
        flushAndClearAll();
        resolver = uuid -> dir.resolve(uuid + ".photos.json");
    }

    /** Restores the default location and drops cached state. */
    static void resetForTests() {
        flushAndClearAll();
        resolver = GlobalPhotoProgress::file;
    }
}
