package games.brennan.dungeontrain.compat.photo.album;

import games.brennan.dungeontrain.compat.photo.PhotoPngCodec;

import io.github.mortuusars.exposure.ExposureServer;
import io.github.mortuusars.exposure.world.level.storage.ExposureData;
import io.github.mortuusars.exposure.world.level.storage.ExposureRepository;

import java.util.Optional;
import java.util.function.Supplier;

import net.minecraft.server.MinecraftServer;

/** Lends a picture to the running world: its pixels saved in the world's exposures under the hash's canonical id. */
public final class AlbumWorldBridge {

    private AlbumWorldBridge() {
    }

    /**
     * Makes the canonical id of {@code hash} render in this world, taking the pixels from {@code pixels}
     * only when the world lacks them. False when they are needed and can't be had.
     */
    public static boolean lend(MinecraftServer server, String hash, Supplier<Optional<PhotoPngCodec.Decoded>> pixels) {
        ExposureRepository repository = ExposureServer.exposureRepository();
        String id = AlbumImageHash.exposureId(hash);
        if (repository.load(id).isPresent()) {
            return true;
        }
        Optional<PhotoPngCodec.Decoded> picture = pixels.get();
        picture.ifPresent(p -> repository.save(id, new ExposureData(p.width(), p.height(), p.pixels())));
        return picture.isPresent();
    }
}
