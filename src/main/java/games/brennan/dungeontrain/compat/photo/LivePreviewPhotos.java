package games.brennan.dungeontrain.compat.photo;

import com.mojang.logging.LogUtils;

import games.brennan.dungeontrain.DungeonTrain;

import java.net.URI;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import net.minecraft.world.item.ItemStack;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.server.ServerStoppedEvent;

import org.slf4j.Logger;

/**
 * Supplies photos from the live relay's pool for the test frame previews.
 *
 * <p>Strictly cosmetic: the pool is fetched asynchronously from the <em>live</em>
 * relay origin ({@link DungeonTrain#liveRelayBaseUrl()}), a failed fetch is only
 * logged at debug level, and the pool is dropped on server stop.</p>
 */
@EventBusSubscriber(modid = "dungeontrain")
public final class LivePreviewPhotos {

    private static final Logger LOGGER = LogUtils.getLogger();
    private static final long STALE_AFTER_MS = 5L * 60L * 1000L;

    /** Newest live pool; replaced atomically, dropped on server stop. */
    private static volatile List<SharedPhotos.PoolPhoto> pool = List.of();
    private static volatile long fetchedAt;
    private static final AtomicBoolean fetchInFlight = new AtomicBoolean();

    private LivePreviewPhotos() {
    }

    /**
     * True when the live relay origin is the same as the regular relay origin.
     */
    static boolean sameAsOwnPool() {
        return DungeonTrain.liveRelayBaseUrl().equals(DungeonTrain.relayBaseUrl());
    }

    /**
     * A photographed {@link ItemStack} from the live pool, stable per
     * {@code seed} for a given pool, or {@link ItemStack#EMPTY} when the pool
     * is empty. Never blocks: draws from the cached pool and kicks an async
     * refresh when stale.
     */
    static ItemStack preview(long seed) {
        final String base = DungeonTrain.liveRelayBaseUrl();
        if (System.currentTimeMillis() - fetchedAt > STALE_AFTER_MS) {
            refresh(base);
        }
        final List<SharedPhotos.PoolPhoto> photos = pool;
        if (photos.isEmpty()) {
            return ItemStack.EMPTY;
        }
        final SharedPhotos.PoolPhoto photo = photos.get((int) Math.floorMod(seed, (long) photos.size()));
        return SharedPhotos.stackFor(photo, base, false);
    }

    private static void refresh(String base) {
        if (!fetchInFlight.compareAndSet(false, true)) {
            return;
        }

        // Only one fetch in flight at a time.
        final HttpRequest request = HttpRequest.newBuilder(
                URI.create(base + "/photos/pool?limit=10"))
                .timeout(SharedPhotos.REQUEST_TIMEOUT)
                .header("Accept", "application/json")
                .GET()
                .build();

        SharedPhotos.HTTP.sendAsync(request, HttpResponse.BodyHandlers.ofString())
                .thenApplyAsync(response -> SharedPhotos.fetchNew(base, response, expected -> { }))
                .whenComplete((fetched, error) -> {
                    fetchInFlight.set(false);
                    if (error != null) {
                        // Live relay down/slow — keep the current pool.
                        LOGGER.debug("[DungeonTrain] Live preview photo fetch failed: {}", error.toString());
                        return;
                    }
                    if (fetched.isEmpty()) {
                        return;
                    }
                    pool = List.copyOf(fetched);
                    fetchedAt = System.currentTimeMillis();
                    LOGGER.info("[DungeonTrain] Test frames now preview {} live relay photo(s)", fetched.size());
                });
    }

    /** Drops the pool on server stop. */
    @SubscribeEvent
    public static void onServerStopped(ServerStoppedEvent event) {
        pool = List.of();
        fetchedAt = 0L;
    }
}
