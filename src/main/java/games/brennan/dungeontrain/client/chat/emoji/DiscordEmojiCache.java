package games.brennan.dungeontrain.client.chat.emoji;

import games.brennan.dungeontrain.DungeonTrain;

import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Consumer;

import net.minecraft.client.Minecraft;

/**
 * Discord custom emoji, fetched once each through the relay. A fetched emoji is ready to draw; the
 * listeners hear its id on the client thread once it is.
 */
public final class DiscordEmojiCache {

    private static final HttpClient HTTP = HttpClient.newHttpClient();
    private static final Set<String> LOADED = ConcurrentHashMap.newKeySet();
    private static final Set<String> REQUESTED = ConcurrentHashMap.newKeySet();
    private static final List<Consumer<String>> LISTENERS = new CopyOnWriteArrayList<>();

    private DiscordEmojiCache() {}

    public static void addListener(Consumer<String> onEmojiLoaded) {
        LISTENERS.add(onEmojiLoaded);
    }

    /** Whether the emoji is ready; when not, its fetch starts (once). */
    public static boolean ready(String id) {
        if (LOADED.contains(id)) return true;
        if (REQUESTED.add(id)) {
            HTTP.sendAsync(HttpRequest.newBuilder(URI.create(DungeonTrain.relayBaseUrl() + "/live/emoji/" + id)).build(),
                    HttpResponse.BodyHandlers.discarding())
                .thenAccept(r -> {
                    if (r.statusCode() != 200) return;
                    Minecraft.getInstance().execute(() -> {
                        LOADED.add(id);
                        LISTENERS.forEach(l -> l.accept(id));
                    });
                });
        }
        return false;
    }
}
