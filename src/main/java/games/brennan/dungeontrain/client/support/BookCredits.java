package games.brennan.dungeontrain.client.support;

import com.google.gson.JsonParser;
import com.mojang.logging.LogUtils;

import games.brennan.dungeontrain.net.relay.LiveModerationClient;

import net.minecraft.client.Minecraft;
import net.minecraft.client.User;
import org.slf4j.Logger;

/**
 * The player's priority-book credits, asked of the relay at most once a
 * minute: how many boosts they have left.
 */
public final class BookCredits {

    private static final Logger LOGGER = LogUtils.getLogger();
    static final String PATH = "/books/credits";
    static final long REFRESH_MS = 60_000L;

    private static volatile int boostsLeft;
    private static volatile long askedAtMs = -REFRESH_MS;
    private static volatile boolean asking;

    private BookCredits() {}

    /**
     * Asks the relay again unless it was asked within the last minute;
     * {@code onRefreshed} runs on the client thread only when the count changed.
     */
    public static void refresh(Runnable onRefreshed) {
        long now = System.currentTimeMillis();
        User user = Minecraft.getInstance().getUser();
        if (asking || user == null || now - askedAtMs < REFRESH_MS) return;
        asking = true;
        askedAtMs = now;
        LiveModerationClient.get(PATH + "?player=" + user.getProfileId()).whenComplete((resp, err) -> {
            asking = false;
            if (err != null || resp.statusCode() / 100 != 2) return;
            int boosts;
            try {
                boosts = Math.max(0, JsonParser.parseString(resp.body()).getAsJsonObject().get("boostsLeft").getAsInt());
            } catch (RuntimeException e) {
                LOGGER.debug("[DungeonTrain] book credits malformed: {}", e.toString());
                return;
            }
            Minecraft.getInstance().execute(() -> {
                if (boosts == boostsLeft) return;
                boostsLeft = boosts;
                onRefreshed.run();
            });
        });
    }

    /** Boosts left by the relay's last answer; none until it answers. */
    public static int boostsLeftOrEstimate() { return boostsLeft; }
}
