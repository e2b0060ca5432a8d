package games.brennan.dungeontrain.compat.photo.album;

import games.brennan.dungeontrain.compat.photo.PhotoPngCodec;

import io.github.mortuusars.exposure.Exposure;
import io.github.mortuusars.exposure.ExposureServer;
import io.github.mortuusars.exposure.world.camera.frame.Frame;

import java.io.IOException;
import java.util.Optional;

import net.minecraft.server.MinecraftServer;
import net.minecraft.world.item.ItemStack;

/**
 * A photograph's picture as the running world holds it: its Exposure id, its pixels and their image hash.
 */
public final class AlbumPageImages {

    /** A photo's pixels read from the world, with their image hash. */
    public record Picture(String hash, int width, int height, int[] pixels) {
        public byte[] png() throws IOException {
            return PhotoPngCodec.encode(width, height, pixels);
        }
    }

    private AlbumPageImages() {
    }

    /** The image hash the photo already points at through its canonical id, if it does. */
    public static Optional<String> knownHash(ItemStack photo) {
        return AlbumImageHash.hashOf(exposureId(photo));
    }

    /** The photo's Exposure id; empty when it has none. */
    public static String exposureId(ItemStack photo) {
        Frame frame = photo.get(Exposure.DataComponents.PHOTOGRAPH_FRAME);
        return frame == null ? "" : frame.identifier().id();
    }

    /** The photo's pixels from the running world's exposures; empty when the world lacks them. */
    public static Optional<Picture> read(MinecraftServer server, ItemStack photo) {
        String id = exposureId(photo);
        if (id.isEmpty()) {
            return Optional.empty();
        }
        return ExposureServer.exposureRepository().load(id).map(data -> new Picture(
            AlbumImageHash.of(data.width(), data.height(), data.pixels()), data.width(), data.height(), data.pixels()));
    }
}
