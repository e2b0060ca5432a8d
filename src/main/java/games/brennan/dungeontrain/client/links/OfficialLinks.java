package games.brennan.dungeontrain.client.links;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mojang.logging.LogUtils;

import games.brennan.dungeontrain.net.relay.LiveModerationClient;

import java.util.HashMap;
import java.util.Map;

import javax.annotation.Nullable;

import net.minecraft.client.Minecraft;
import org.slf4j.Logger;

/**
 * The official links (Patreon, the affiliate link, the payment routes),
 * fetched once from the relay. Each is null until it arrives, or when the
 * relay names none.
 */
public final class OfficialLinks {

    private static final Logger LOGGER = LogUtils.getLogger();
    static final String PATH = "/links";

    private static volatile Map<String, String> links = Map.of();
    private static volatile boolean fetched;
    private static volatile boolean fetching;

    private OfficialLinks() {}

    /** Starts the fetch unless the links are here or on their way; a {@link RefreshOnLinks} screen is laid out again when they land. */
    public static void ensureFetched() {
        if (fetched || fetching) return;
        fetching = true;
        LiveModerationClient.get(PATH).whenComplete((resp, err) -> {
            fetching = false;
            if (err != null || resp.statusCode() / 100 != 2) {
                LOGGER.debug("[DungeonTrain] official links unreachable: {}", err != null ? err.toString() : resp.statusCode());
                return;
            }
            Minecraft mc = Minecraft.getInstance();
            mc.execute(() -> {
                remember(resp.body());
                if (mc.screen instanceof RefreshOnLinks) mc.screen.init(mc, mc.screen.width, mc.screen.height);
            });
        });
    }

    /** Stores the links of one relay body: a JSON object of names to URLs. */
    public static void remember(String body) {
        Map<String, String> out = new HashMap<>();
        try {
            JsonObject o = JsonParser.parseString(body).getAsJsonObject();
            for (Map.Entry<String, JsonElement> e : o.entrySet()) {
                if (e.getValue().isJsonPrimitive()) out.put(e.getKey(), e.getValue().getAsString());
            }
        } catch (RuntimeException e) {
            LOGGER.debug("[DungeonTrain] official links malformed: {}", e.toString());
        }
        links = Map.copyOf(out);
        fetched = true;
    }

    /** The link named {@code name}; null when none is known. */
    @Nullable
    public static String link(String name) {
        String url = links.get(name);
        return url == null || url.isBlank() ? null : url;
    }

    /** Base URL of the reward payment route; null while none is set. */
    @Nullable
    public static String rewardsPay() { return link("rewardsPay"); }

    @Nullable
    public static String patreon() { return link("patreon"); }

    @Nullable
    public static String affiliate() { return link("affiliate"); }
}
