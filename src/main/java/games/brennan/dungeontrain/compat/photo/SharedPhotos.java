package games.brennan.dungeontrain.compat.photo;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import io.github.mortuusars.exposure.Exposure;
import io.github.mortuusars.exposure.world.camera.frame.Frame;
import io.github.mortuusars.exposure.world.level.storage.ExposureIdentifier;

import java.net.http.HttpClient;
import java.net.http.HttpResponse;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

import net.minecraft.world.item.ItemStack;

/**
 * The relay's shared photo pool: the HTTP client its fetches go through, the pool answer read
 * into {@link PoolPhoto}s, pool photos as photograph stacks, and the photographer of a photo.
 */
public final class SharedPhotos {

    static final HttpClient HTTP = HttpClient.newBuilder().connectTimeout(Duration.ofSeconds(5)).build();
    static final Duration REQUEST_TIMEOUT = Duration.ofSeconds(10);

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
     */
    static ItemStack stackFor(PoolPhoto photo, String base, boolean anonymous) {
        ItemStack stack = new ItemStack(Exposure.Items.PHOTOGRAPH);
        Frame frame = new Frame(ExposureIdentifier.id("relay_" + Integer.toHexString(base.hashCode()) + "_" + photo.id()),
            Frame.EMPTY.type(), anonymous ? "" : photo.author());
        stack.set(Exposure.DataComponents.PHOTOGRAPH_FRAME, frame);
        stack.set(Exposure.DataComponents.PHOTOGRAPH_TYPE, frame.type());
        return stack;
    }

    /** Who took the photo; blank when it names nobody or is no photograph. */
    public static String authorOf(ItemStack photo) {
        Frame frame = photo.get(Exposure.DataComponents.PHOTOGRAPH_FRAME);
        return frame == null ? "" : frame.photographer();
    }
}
