package games.brennan.dungeontrain.compat.photo;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mojang.logging.LogUtils;

import io.github.mortuusars.exposure.Exposure;
import io.github.mortuusars.exposure.ExposureServer;
import io.github.mortuusars.exposure.world.camera.frame.Frame;
import io.github.mortuusars.exposure.world.level.storage.ExposureData;
import io.github.mortuusars.exposure.world.level.storage.ExposureIdentifier;
import io.github.mortuusars.exposure.world.level.storage.ExposureRepository;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.URI;
import java.net.URLEncoder;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Consumer;

import net.minecraft.server.MinecraftServer;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.server.ServerLifecycleHooks;

import org.slf4j.Logger;

/**
 * The relay's shared photo pool: the HTTP client its fetches go through, the pool answer read
 * into {@link PoolPhoto}s, pool photos as photograph stacks, and the photographer of a photo.
 */
public final class SharedPhotos {

    static final HttpClient HTTP = HttpClient.newBuilder().connectTimeout(Duration.ofSeconds(5)).build();
    static final Duration REQUEST_TIMEOUT = Duration.ofSeconds(10);
    private static final Logger LOGGER = LogUtils.getLogger();
    /** Exposure ids whose pixels are being fetched. */
    private static final Set<String> FETCHING = ConcurrentHashMap.newKeySet();

    /** One photo of a relay's pool: its id there and who took it. */
    public record PoolPhoto(String id, String author) {
    }

    private SharedPhotos() {
    }

    /**
     * The photos of {@code base}'s pool answer, each handed to {@code expected} as it is read.
     * An answer other than 200 fails the fetch; an entry without an id is skipped.
     */
    static List<PoolPhoto> fetchNew(String base, HttpResponse<String> response, Consumer<PoolPhoto> expected) {
        if (response.statusCode() != 200) {
            throw new IllegalStateException("photo pool at " + base + " answered " + response.statusCode());
        }
        List<PoolPhoto> out = new ArrayList<>();
        for (JsonElement entry : JsonParser.parseString(response.body()).getAsJsonObject().getAsJsonArray("photos")) {
            JsonObject photo = entry.getAsJsonObject();
            String id = photo.has("id") ? photo.get("id").getAsString() : "";
            if (id.isBlank()) {
                continue;
            }
            PoolPhoto read = new PoolPhoto(id, photo.has("author") ? photo.get("author").getAsString() : "");
            expected.accept(read);
            out.add(read);
        }
        return out;
    }

    /**
     * A photograph of a pool photo, its exposure id kept apart per relay; {@code anonymous} leaves the photographer out.
     * Its pixels are lent to the running world ({@link #lend}).
     */
    static ItemStack stackFor(PoolPhoto photo, String base, boolean anonymous) {
        ItemStack stack = new ItemStack(Exposure.Items.PHOTOGRAPH);
        String id = "relay_" + Integer.toHexString(base.hashCode()) + "_" + photo.id();
        lend(id, photo, base);
        Frame frame = new Frame(ExposureIdentifier.id(id), Frame.EMPTY.type(), anonymous ? "" : photo.author());
        stack.set(Exposure.DataComponents.PHOTOGRAPH_FRAME, frame);
        stack.set(Exposure.DataComponents.PHOTOGRAPH_TYPE, frame.type());
        return stack;
    }

    /**
     * Fetches the pool photo's pixels ({@code <base>/photos/<id>/image}, a PNG) unless the running world has them
     * under {@code id}, and saves them there on the server thread. A failed fetch is logged; the next stack tries again.
     */
    private static void lend(String id, PoolPhoto photo, String base) {
        MinecraftServer server = ServerLifecycleHooks.getCurrentServer();
        ExposureRepository repository = ExposureServer.exposureRepository();
        if (repository.load(id).isPresent() || !FETCHING.add(id)) {
            return;
        }
        HttpRequest request = HttpRequest.newBuilder(URI.create(base + "/photos/"
                + URLEncoder.encode(photo.id(), StandardCharsets.UTF_8) + "/image")).timeout(REQUEST_TIMEOUT).GET().build();
        HTTP.sendAsync(request, HttpResponse.BodyHandlers.ofByteArray()).thenAccept(response -> {
            if (response.statusCode() != 200) {
                throw new IllegalStateException("answered " + response.statusCode());
            }
            try {
                PhotoPngCodec.Decoded picture = PhotoPngCodec.decode(response.body());
                server.execute(() -> {
                    repository.save(id, new ExposureData(picture.width(), picture.height(), picture.pixels()));
                    FETCHING.remove(id);
                });
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
        }).whenComplete((done, error) -> {
            if (error != null) {
                FETCHING.remove(id);
                LOGGER.warn("[DungeonTrain] Pool photo {} from {}: {}", photo.id(), base, error.toString());
            }
        });
    }

    /** Who took the photo; blank when it names nobody or is no photograph. */
    public static String authorOf(ItemStack photo) {
        Frame frame = photo.get(Exposure.DataComponents.PHOTOGRAPH_FRAME);
        return frame == null ? "" : frame.photographer();
    }
}
