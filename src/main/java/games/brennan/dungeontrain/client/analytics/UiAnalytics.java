/*
 * Builds a small JSON event for each UI action, holding the event name, the surface it happened on
 * and any extra fields, and queues its text on the relay outbox under the analytics path. Every
 * public method goes through send, which drops the event with a debug log when the outbox throws
 * an IllegalStateException, so the UI action itself does not fail.
 */
package games.brennan.dungeontrain.client.analytics;

import com.google.gson.JsonObject;
import com.mojang.logging.LogUtils;

import games.brennan.dungeontrain.net.relay.RelayOutbox;

import java.util.function.Consumer;

import org.slf4j.Logger;

/**
 * UI analytics: clicks, link confirmations and page visits, posted to the
 * relay through the {@link RelayOutbox}.
 */
public final class UiAnalytics {

    private static final Logger LOGGER = LogUtils.getLogger();
    static final String PATH = "/analytics/ui";

    private UiAnalytics() {}

    public static void click(String surface, String target) {
        send("click", surface, o -> o.addProperty("target", target));
    }

    /** The answer to a link's confirmation. */
    public static void confirm(String surface, String target, boolean yes) {
        send("confirm", surface, o -> {
            o.addProperty("target", target);
            o.addProperty("yes", yes);
        });
    }

    public static void pageOpen(String surface) {
        // A page opening carries no fields beyond event and surface.
        send("page_open", surface, o -> {});
    }

    /** How long a page stayed open, ms. */
    public static void pageTime(String surface, long ms) {
        send("page_time", surface, o -> o.addProperty("ms", ms));
    }

    private static void send(String event, String surface, Consumer<JsonObject> fields) {
        JsonObject o = new JsonObject();
        o.addProperty("event", event);
        o.addProperty("surface", surface);
        // Extra fields are added after event and surface, so a field named like either would
        // replace it.
        fields.accept(o);
        try {
            RelayOutbox.get().enqueue(PATH, o.toString());
        } catch (IllegalStateException e) {
            LOGGER.debug("[DungeonTrain] analytics dropped: {}", e.getMessage());
        }
    }
}
