// Stand-in for the relay's live feed: the close calls the game tells the stream, and the Live Eye gifts viewers post, claimed once.
package relay;

import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpServer;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public final class LiveFeedDesk {
    private final List<JsonObject> closeCalls = new ArrayList<>();
    /** Each gift's giver, and who claimed it once claimed. */
    private final Map<String, String[]> gifts = new HashMap<>();

    void mount(HttpServer http) {
        http.createContext("/live/close-call", ex -> ModerationDesk.post(ex, body -> {
            synchronized (this) { closeCalls.add(body); }
            JsonObject out = new JsonObject();
            out.addProperty("ok", true);
            out.addProperty("notified", true);
            return new Object[] {200, out};
        }));
        http.createContext("/live/gift/claim", ex -> ModerationDesk.post(ex, body -> claim(body.get("gift").getAsString(), body.get("player").getAsString())));
    }

    /** A viewer's gift, as the gifting side posts it; its id. */
    public synchronized String gift(String from) {
        String id = UUID.randomUUID().toString();
        gifts.put(id, new String[] {from, null});
        return id;
    }

    /** Whether the gift {@code id} was claimed. */
    public synchronized boolean claimed(String id) {
        return gifts.get(id)[1] != null;
    }

    public synchronized List<JsonObject> closeCalls() { return List.copyOf(closeCalls); }

    private synchronized Object[] claim(String id, String player) {
        String[] gift = gifts.get(id);
        if (gift == null) return new Object[] {404, ModerationDesk.error("not_found")};
        if (gift[1] != null) return new Object[] {409, ModerationDesk.error("taken")};
        gift[1] = player;
        JsonObject out = new JsonObject();
        out.addProperty("ok", true);
        out.addProperty("from", gift[0]);
        return new Object[] {200, out};
    }
}
