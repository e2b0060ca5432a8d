/*
 * Holds decoded pictures by image hash in one shared instance, dropping the least recently used
 * once more than 64 are kept; callers put a decoded picture once and look it up afterwards.
 */
package games.brennan.dungeontrain.compat.photo.album;

import games.brennan.dungeontrain.compat.photo.PhotoPngCodec;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Optional;

/** Decoded pictures by image hash, the most recently used kept, so a picture is decoded once. */
public final class AlbumPictureCache {

    private static final int MAX_PICTURES = 64;
    private static final AlbumPictureCache INSTANCE = new AlbumPictureCache();

    /**
     * Access order (the true flag) means each lookup also marks a hash as recently used, so the
     * 65th put evicts the stalest picture.
     */
    private final Map<String, PhotoPngCodec.Decoded> pictures = new LinkedHashMap<>(16, 0.75f, true) {
        @Override
        protected boolean removeEldestEntry(Map.Entry<String, PhotoPngCodec.Decoded> eldest) {
            return size() > MAX_PICTURES;
        }
    };

    private AlbumPictureCache() {
    }

    public static AlbumPictureCache get() {
        return INSTANCE;
    }

    public synchronized void put(String hash, PhotoPngCodec.Decoded picture) {
        pictures.put(hash, picture);
    }

    /**
     * Synchronized even for reads, since an access-ordered get reorders the map.
     */
    public synchronized Optional<PhotoPngCodec.Decoded> picture(String hash) {
        return Optional.ofNullable(pictures.get(hash));
    }
}
