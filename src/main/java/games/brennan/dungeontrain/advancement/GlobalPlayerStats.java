package games.brennan.dungeontrain.advancement;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mojang.logging.LogUtils;

import games.brennan.dungeontrain.data.PlayerDataPaths;

import java.io.IOException;
import java.io.Reader;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import org.slf4j.Logger;

/**
 * A player's running stats across every world, kept in {@code <uuid>.stats.json} in the
 * {@code stats} player-data folder. Holds the count of ticks spent aboard the train.
 */
public final class GlobalPlayerStats {

    private static final Logger LOGGER = LogUtils.getLogger();

    private static final Map<UUID, Long> TRAIN_TICKS = new ConcurrentHashMap<>();

    private GlobalPlayerStats() {}

    /** The player's ticks aboard the train, over all their runs and worlds. */
    public static long trainTicks(UUID uuid) {
        return TRAIN_TICKS.computeIfAbsent(uuid, GlobalPlayerStats::load);
    }

    /** Adds {@code ticks} spent aboard the train to the player's count and saves it. */
    public static synchronized void addTrainTicks(UUID uuid, long ticks) {
        long next = trainTicks(uuid) + ticks;
        TRAIN_TICKS.put(uuid, next);
        JsonObject json = new JsonObject();
        json.addProperty("trainTicks", next);
        Path path = file(uuid);
        try {
            Files.createDirectories(path.getParent());
            Files.writeString(path, json.toString());
        } catch (IOException e) {
            LOGGER.error("[DungeonTrain] GlobalPlayerStats: write {} failed: {}", path, e.getMessage());
        }
    }

    private static Path file(UUID uuid) {
        return PlayerDataPaths.dir("stats").resolve(uuid + ".stats.json");
    }

    private static long load(UUID uuid) {
        Path path = file(uuid);
        if (!Files.isRegularFile(path)) return 0L;
        try (Reader reader = Files.newBufferedReader(path)) {
            JsonObject json = JsonParser.parseReader(reader).getAsJsonObject();
            return json.has("trainTicks") ? json.get("trainTicks").getAsLong() : 0L;
        } catch (IOException | RuntimeException e) {
            LOGGER.warn("[DungeonTrain] GlobalPlayerStats: couldn't read {}: {}", path, e.toString());
            return 0L;
        }
    }
}
