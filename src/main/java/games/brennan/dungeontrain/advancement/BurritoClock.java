package games.brennan.dungeontrain.advancement;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.mojang.logging.LogUtils;
import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;
import com.mojang.serialization.DynamicOps;
import com.mojang.serialization.JsonOps;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import games.brennan.dungeonbackup.api.Located;
import games.brennan.dungeontrain.cheat.RunIntegrity;
import games.brennan.dungeontrain.client.VersionInfo;
import games.brennan.dungeontrain.data.PlayerDataPaths;
import games.brennan.dungeontrain.player.DifficultyPartition;

import java.io.IOException;
import java.io.Reader;
import java.io.Writer;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.server.level.ServerPlayer;

import org.slf4j.Logger;

/**
 * Tracks the per-player, per-profile clock for the Everything Burrito
 * achievement — in train-TICKS ({@link GlobalPlayerStats#trainTicks}) rather
 * than wall time.
 *
 * <p>Each profile keeps a {@code baseline} train-tick reading, a 1-based
 * {@code attempt} counter and a history of completions. A completion's duration
 * is the elapsed train-ticks since the baseline. {@link #reset} re-baselines the
 * profile's clock and bumps {@code attempt}, keeping the completion history.
 *
 * <p>Runs marked as cheated by {@link RunIntegrity} are not recorded.
 *
 * <p>Persisted per-player as {@code <uuid>-burrito.json}. Keyed by UUID so
 * multiplayer works.
 */
public final class BurritoClock {

    private static final Logger LOGGER = LogUtils.getLogger();

    private BurritoClock() {}

    /** Legacy data folder name. */
    private static final String LEGACY_DIR_NAME = "dungeontrain-stats";
    private static final String FILE_SUFFIX = "-burrito.json";

    /**
     * One completed Everything Burrito run. {@code ticks} is the
     * train-tick duration; {@code earnedAt} is the wall-clock completion time in
     * epoch millis; {@code attempt} is the 1-based run number within the profile
     * that produced it; {@code difficulty} is the world's difficulty-partition key (see
     * {@link games.brennan.dungeontrain.player.DifficultyPartition#keyFor}) at the
     * moment of completion, and {@code modVersion} is the mod version that recorded it.
     *
     * <p>{@code difficulty} and {@code modVersion} default to the empty string and
     * {@code earnedAt} to {@code 0} when absent from the saved file.
     */
    public record Completion(long ticks, long earnedAt, int attempt, String difficulty, String modVersion) {
        static final Codec<Completion> CODEC = RecordCodecBuilder.create(in -> in.group(
            Codec.LONG.fieldOf("ticks").forGetter(Completion::ticks),
            Codec.LONG.optionalFieldOf("earnedAt", 0L).forGetter(Completion::earnedAt),
            Codec.INT.optionalFieldOf("attempt", 1).forGetter(Completion::attempt),
            Codec.STRING.optionalFieldOf("difficulty", "").forGetter(Completion::difficulty),
            Codec.STRING.optionalFieldOf("modVersion", "").forGetter(Completion::modVersion)
        ).apply(in, Completion::new));
    }

    /** Per-profile clock plus its completion history. Immutable. */
    record Profile(long baseline, int attempt, List<Completion> completions) {
        static final Codec<Profile> CODEC = RecordCodecBuilder.create(in -> in.group(
            Codec.LONG.optionalFieldOf("baseline", 0L).forGetter(Profile::baseline),
            Codec.INT.optionalFieldOf("attempt", 1).forGetter(Profile::attempt),
            Completion.CODEC.listOf().optionalFieldOf("completions", List.of()).forGetter(Profile::completions)
        ).apply(in, Profile::new));

        static final Profile FRESH = new Profile(0L, 1, List.of());

        Profile reset(long trainTicksNow) {
            return new Profile(Math.max(0L, trainTicksNow), attempt + 1, completions);
        }

        Completion completionAt(long trainTicksNow, long earnedAt, String difficulty, String modVersion) {
            return new Completion(elapsed(trainTicksNow, baseline), earnedAt, attempt, difficulty, modVersion);
        }

        Profile with(Completion completion) {
            List<Completion> next = new ArrayList<>(completions);
            next.add(completion);
            return new Profile(baseline, attempt, List.copyOf(next));
        }
    }

    /** Root document: every profile that has a Burrito clock, keyed by profile key. */
    record Data(Map<String, Profile> profiles) {
        static final Codec<Data> CODEC = RecordCodecBuilder.create(in -> in.group(
            Codec.unboundedMap(Codec.STRING, Profile.CODEC).optionalFieldOf("profiles", Map.of()).forGetter(Data::profiles)
        ).apply(in, Data::new));

        static final Data EMPTY = new Data(Map.of());

        Profile profile(String key) {
            return profiles.getOrDefault(key, Profile.FRESH);
        }

        Data with(String key, Profile profile) {
            Map<String, Profile> next = new HashMap<>(profiles);
            next.put(key, profile);
            return new Data(Map.copyOf(next));
        }

        Data resetAll(long trainTicksNow) {
            Map<String, Profile> next = new HashMap<>();
            profiles.forEach((k, p) -> next.put(k, p.reset(trainTicksNow)));
            return new Data(Map.copyOf(next));
        }
    }

    private static final Map<UUID, Data> CACHE = new ConcurrentHashMap<>();

    /** Pure: the elapsed train-tick span since {@code baseline} at {@code trainTicksNow}. */
    static long elapsed(long trainTicksNow, long baseline) {
        long now = Math.max(0L, trainTicksNow);
        // A reading below the baseline (the clock started over) counts from zero
        // rather than giving a negative duration.
        return now >= baseline ? now - baseline : now;
    }

    /** Where the player's Burrito file is read from. */
    public static Path file(UUID playerUuid) {
        return located(playerUuid).read();
    }

    /**
     * The player's Burrito persistence handle; {@link Located} owns path
     * resolution.
     */
    static Located located(UUID playerUuid) {
        return PlayerDataPaths.locate("stats", LEGACY_DIR_NAME, playerUuid + FILE_SUFFIX);
    }

    private static Data current(UUID uuid) {
        return CACHE.computeIfAbsent(uuid, BurritoClock::loadFromDisk);
    }

    /** Completion history for one profile, oldest first. Empty if none. */
    public static List<Completion> completions(UUID uuid, String profileKey) {
        return current(uuid).profile(profileKey).completions();
    }

    /**
     * Restarts {@code player}'s Burrito clock for their current profile: re-anchors
     * to "now" and bumps the attempt counter. The prior run's completion
     * history is preserved.
     */
    public static synchronized void reset(ServerPlayer player) {
        UUID uuid = player.getUUID();
        String key = AdvancementProfiles.currentKey(player);
        Data data = current(uuid);
        store(uuid, data.with(key, data.profile(key).reset(GlobalPlayerStats.trainTicks(uuid))));
    }

    /**
     * Restarts the player's Burrito clock in every stored profile, bumping each
     * attempt counter. Completion histories are preserved.
     */
    public static synchronized void resetAll(UUID uuid) {
        store(uuid, current(uuid).resetAll(GlobalPlayerStats.trainTicks(uuid)));
    }

    /**
     * Stamps a completed run: appends the current elapsed train-ticks since
     * the profile's baseline to its history, tagged with the wall-clock moment,
     * the 1-based attempt number, and the difficulty/version it was earned under.
     * The baseline is left untouched.
     *
     * @return the appended {@link Completion}, or {@code null} if the player's run
     *         is marked as cheated (no record is kept)
     */
    public static synchronized Completion recordEarn(ServerPlayer player) {
        if (RunIntegrity.isCheated(player)) return null;
        UUID uuid = player.getUUID();
        String key = AdvancementProfiles.currentKey(player);
        Data data = current(uuid);
        Profile profile = data.profile(key);
        Completion completion = profile.completionAt(
            GlobalPlayerStats.trainTicks(uuid),
            System.currentTimeMillis(),
            DifficultyPartition.keyFor(player.level()),
            VersionInfo.VERSION);
        store(uuid, data.with(key, profile.with(completion)));
        LOGGER.info("[DungeonTrain] {} earned Everything Burrito in {} ticks aboard (attempt {}, profile {})",
            player.getName().getString(), completion.ticks(), completion.attempt(), key);
        return completion;
    }

    /**
     * Removes the persisted Burrito-clock files and evicts the in-memory cache.
     * Returns whether any file existed.
     */
    public static synchronized boolean deleteFor(UUID uuid) throws IOException {
        CACHE.remove(uuid);
        boolean removed = false;
        for (Path path : located(uuid).all()) {
            removed |= Files.deleteIfExists(path);
        }
        return removed;
    }

    // ---------- persistence ----------

    private static void store(UUID uuid, Data data) {
        CACHE.put(uuid, data);
        saveToDisk(uuid, data);
    }

    private static Data loadFromDisk(UUID uuid) {
        Path path = file(uuid);
        if (!Files.isRegularFile(path)) return Data.EMPTY;
        try (Reader reader = Files.newBufferedReader(path)) {
            JsonElement json = JsonParser.parseReader(reader);
            DataResult<Data> result = Data.CODEC.parse(JsonOps.INSTANCE, json);
            if (result.error().isPresent()) {
                LOGGER.warn("[DungeonTrain] BurritoClock: parse failed for {}: {}",
                    path, result.error().get().message());
                return Data.EMPTY;
            }
            return result.result().orElse(Data.EMPTY);
        } catch (IOException | RuntimeException e) {
            LOGGER.warn("[DungeonTrain] BurritoClock: error reading {}: {}", path, e.getMessage());
            return Data.EMPTY;
        }
    }

    private static void saveToDisk(UUID uuid, Data data) {
        Path path = located(uuid).preferred();
        try {
            Files.createDirectories(path.getParent());
        } catch (IOException e) {
            LOGGER.error("[DungeonTrain] BurritoClock: failed to create dir {}: {}", path.getParent(), e.getMessage());
            return;
        }
        Path tmp = path.resolveSibling(path.getFileName() + ".tmp");
        DataResult<JsonElement> result = Data.CODEC.encodeStart(JsonOps.INSTANCE, data);
        if (result.error().isPresent()) {
            LOGGER.error("[DungeonTrain] BurritoClock: encode failed: {}", result.error().get().message());
            return;
        }
        JsonElement json = result.result().orElseThrow();
        try (Writer writer = Files.newBufferedWriter(tmp)) {
            writer.write(json.toString());
        } catch (IOException e) {
            LOGGER.error("[DungeonTrain] BurritoClock: write tmp {} failed: {}", tmp, e.getMessage());
            return;
        }
        try {
            Files.move(tmp, path, StandardCopyOption.REPLACE_EXISTING, StandardCopyOption.ATOMIC_MOVE);
        } catch (IOException e) {
            try {
                Files.move(tmp, path, StandardCopyOption.REPLACE_EXISTING);
            } catch (IOException e2) {
                LOGGER.error("[DungeonTrain] BurritoClock: rename {} -> {} failed: {}",
                    tmp, path, e2.getMessage());
            }
        }
    }
}
