package games.brennan.dungeontrain.net.relay;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mojang.logging.LogUtils;

import games.brennan.dungeontrain.moderation.LiveWordList;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import org.slf4j.Logger;

/**
 * Fetches the moderation word list and its ladder from the relay, once, and puts them in force
 * through {@link LiveWordList#install}. A failed fetch is tried again at the next call.
 */
public final class LiveWordListFetcher {

    private static final Logger LOGGER = LogUtils.getLogger();
    static final String PATH = "/live/moderation/words";

    /** Set while a fetch is under way or once one has succeeded. */
    private static final AtomicBoolean FETCHED = new AtomicBoolean();

    private LiveWordListFetcher() {}

    /** Starts the fetch in the background unless it is running or done. */
    public static void ensureFetched() {
        if (!FETCHED.compareAndSet(false, true)) return;
        LiveModerationClient.get(PATH)
                .whenComplete((resp, err) -> {
                    boolean ok = err == null && resp.statusCode() / 100 == 2 && install(resp.body());
                    if (!ok) {
                        FETCHED.set(false);
                        LOGGER.warn("[DungeonTrain] live word list not fetched: {}",
                                err != null ? err.toString() : "status " + resp.statusCode());
                    }
                });
    }

    /** Reads {@code {"words": [...], "ladder": {...}}} and installs it; false when it does not read. */
    static boolean install(String body) {
        try {
            JsonObject o = JsonParser.parseString(body).getAsJsonObject();
            List<String> words = new ArrayList<>();
            for (JsonElement e : o.getAsJsonArray("words")) words.add(e.getAsString());
            JsonObject l = o.getAsJsonObject("ladder");
            LiveWordList.install(words, new LiveWordList.Ladder(
                    l.get("warningsBeforeRemoval").getAsInt(), l.get("removeAtStrike").getAsInt()));
            return true;
        } catch (Exception e) {
            return false;
        }
    }
}
