package games.brennan.dungeontrain.player;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.WeakHashMap;

import net.minecraft.server.MinecraftServer;

import org.jetbrains.annotations.Nullable;

/**
 * Who is streaming on each server, and on which stream: the first to go live takes stream 1, the
 * next the lowest stream number left free. A TV tunes stream 1 or 2.
 */
public final class LiveStreamers {

    private static final Map<MinecraftServer, Map<UUID, Integer>> LIVE =
            Collections.synchronizedMap(new WeakHashMap<>());

    private LiveStreamers() {}

    private static Map<UUID, Integer> of(MinecraftServer server) {
        return LIVE.computeIfAbsent(server, s -> Collections.synchronizedMap(new LinkedHashMap<>()));
    }

    /** Makes {@code player} a streamer and returns their stream; one already live keeps theirs. */
    public static int start(MinecraftServer server, UUID player) {
        Map<UUID, Integer> live = of(server);
        synchronized (live) {
            Integer had = live.get(player);
            if (had != null) return had;
            int stream = 1;
            while (live.containsValue(stream)) stream++;
            live.put(player, stream);
            return stream;
        }
    }

    /** Ends {@code player}'s streamer status; whether they were streaming. */
    public static boolean stop(MinecraftServer server, UUID player) {
        return of(server).remove(player) != null;
    }

    /** Forgets every streamer of {@code server}. */
    public static void clear(MinecraftServer server) {
        LIVE.remove(server);
    }

    /** Whether {@code player} is streaming on {@code server}. */
    public static boolean isStreamer(MinecraftServer server, UUID player) {
        return server != null && of(server).containsKey(player);
    }

    /** The streamers of {@code server}, in the order they went live. */
    public static Set<UUID> streamers(MinecraftServer server) {
        if (server == null) return Set.of();
        Map<UUID, Integer> live = of(server);
        synchronized (live) {
            return Collections.unmodifiableSet(new LinkedHashSet<>(live.keySet()));
        }
    }

    /** Who streams on {@code stream}, or {@code null}. */
    @Nullable
    public static UUID onStream(MinecraftServer server, int stream) {
        if (server == null) return null;
        Map<UUID, Integer> live = of(server);
        synchronized (live) {
            return live.entrySet().stream().filter(e -> e.getValue() == stream)
                    .map(Map.Entry::getKey).findFirst().orElse(null);
        }
    }
}
