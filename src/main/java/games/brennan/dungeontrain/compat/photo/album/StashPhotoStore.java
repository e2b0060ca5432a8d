package games.brennan.dungeontrain.compat.photo.album;

import com.mojang.logging.LogUtils;

import games.brennan.dungeontrain.data.PlayerDataPaths;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Optional;

import org.slf4j.Logger;

/**
 * The pictures of Ender Chest photos, kept outside any world beside the other per-player data:
 * one {@code <hash>.png} each in the {@code stash} folder.
 */
public class StashPhotoStore {

    private static final Logger LOGGER = LogUtils.getLogger();
    private static final StashPhotoStore INSTANCE = new StashPhotoStore("stash");

    private final String category;

    StashPhotoStore(String category) {
        this.category = category;
    }

    public static StashPhotoStore get() {
        return INSTANCE;
    }

    private Path file(String hash) {
        return PlayerDataPaths.dir(category).resolve(hash + ".png");
    }

    public boolean has(String hash) {
        return Files.isRegularFile(file(hash));
    }

    public boolean put(String hash, byte[] png) throws IOException {
        Files.createDirectories(file(hash).getParent());
        Files.write(file(hash), png);
        return true;
    }

    /** The kept PNG; empty when there is none or it can't be read. */
    public Optional<byte[]> image(String hash) {
        if (!has(hash)) {
            return Optional.empty();
        }
        try {
            return Optional.of(Files.readAllBytes(file(hash)));
        } catch (IOException e) {
            LOGGER.warn("[DungeonTrain] Stashed photo {} unreadable: {}", hash, e.toString());
            return Optional.empty();
        }
    }
}
