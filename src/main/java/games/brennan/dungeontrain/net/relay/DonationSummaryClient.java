package games.brennan.dungeontrain.net.relay;

import com.mojang.logging.LogUtils;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.UUID;
import java.util.function.Consumer;

import javax.annotation.Nullable;

import org.slf4j.Logger;

/**
 * The relay's donation summary for a player: the reward board (who funds
 * what, until when), which rewards are open to giving, and the stream delay.
 */
public final class DonationSummaryClient {

    private static final Logger LOGGER = LogUtils.getLogger();
    static final String PATH = "/donations/summary";

    /** One summary, as the relay's JSON body. */
    public record Summary(String body) {}

    private DonationSummaryClient() {}

    /** Asks in the background; {@code callback} runs on the HTTP thread, and only when the relay answers. */
    public static void fetch(@Nullable String playerName, @Nullable UUID profileId, Consumer<Summary> callback) {
        String query = "?player=" + (profileId == null ? "" : profileId)
                + "&name=" + URLEncoder.encode(playerName == null ? "" : playerName, StandardCharsets.UTF_8);
        LiveModerationClient.get(PATH + query).whenComplete((resp, err) -> {
            if (err != null || resp.statusCode() / 100 != 2) {
                LOGGER.debug("[DungeonTrain] donation summary unreachable: {}", err != null ? err.toString() : resp.statusCode());
                return;
            }
            callback.accept(new Summary(resp.body()));
        });
    }
}
