// Stand-in for the relay's support endpoints: official links, the donation summary with the reward board,
// book credits and UI analytics. Nothing is paid here: no reward is funded and no player has credits,
// unless a test's own call funds one.
package relay;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpServer;
import java.util.ArrayList;
import java.util.List;

public final class SupportDesk {
    /** The rewards open to giving. */
    static final List<String> OPEN = List.of("quicker_streams", "two_streams", "voice_on_stream", "hd_streams", "replays_kept", "live_translation");

    private final JsonArray funded = new JsonArray();
    private final List<JsonObject> analytics = new ArrayList<>();
    /** The client logs shipped with bug reports, in order. */
    private final List<JsonObject> bugLogs = new java.util.concurrent.CopyOnWriteArrayList<>();
    private String base = "";

    void mount(HttpServer http, String base) {
        this.base = base;
        http.createContext("/links", ex -> ModerationDesk.reply(ex, 200, links()));
        http.createContext("/donations/summary", ex -> ModerationDesk.reply(ex, 200, summary()));
        http.createContext("/books/credits", ex -> {
            JsonObject out = new JsonObject();
            out.addProperty("boostsLeft", 0);
            ModerationDesk.reply(ex, 200, out);
        });
        http.createContext("/bugreport/log", ex -> ModerationDesk.post(ex, body -> {
            bugLogs.add(body);
            JsonObject ok = new JsonObject();
            ok.addProperty("ok", true);
            return new Object[] {200, ok};
        }));
        http.createContext("/analytics/ui", ex -> ModerationDesk.post(ex, body -> {
            synchronized (analytics) {
                analytics.add(body);
            }
            JsonObject ok = new JsonObject();
            ok.addProperty("ok", true);
            return new Object[] {200, ok};
        }));
    }

    /** The pay pages named here are pages of this stand-in. */
    private JsonObject links() {
        JsonObject out = new JsonObject();
        out.addProperty("patreon", base + "/pay/patreon");
        out.addProperty("affiliate", base + "/pay/affiliate");
        out.addProperty("donate", base + "/pay/donate");
        out.addProperty("rewardsPay", base + "/pay/reward");
        for (String tier : List.of("help_dev", "big_fan", "server_costs")) out.addProperty("tier_" + tier, base + "/pay/tier/" + tier);
        return out;
    }

    private synchronized JsonObject summary() {
        JsonObject out = new JsonObject();
        out.add("rewards", funded.deepCopy());
        JsonArray open = new JsonArray();
        OPEN.forEach(open::add);
        out.add("rewardsOpen", open);
        out.addProperty("given", 0);
        return out;
    }

    /** A test's own call: {@code by} funds {@code rewardId} until {@code untilMs}. */
    public synchronized void fund(String rewardId, String by, long untilMs) {
        JsonObject r = new JsonObject();
        r.addProperty("id", rewardId);
        r.addProperty("by", by);
        r.addProperty("activeUntil", untilMs);
        funded.add(r);
    }

    /** The client logs shipped with bug reports: each one's player, reason and log text. */
    public List<JsonObject> bugLogs() { return List.copyOf(bugLogs); }

    /** The UI analytics events received, in order. */
    public List<JsonObject> analytics() {
        synchronized (analytics) {
            return List.copyOf(analytics);
        }
    }
}
