package games.brennan.dungeontrain.compat.photo.album;

import java.nio.ByteBuffer;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HexFormat;
import java.util.Optional;
import java.util.regex.Pattern;

/**
 * A picture's image hash (of its size and pixels) and the canonical {@code dungeontrain:} Exposure id
 * that points at it, the same in every world.
 */
public final class AlbumImageHash {

    private static final String PREFIX = "dungeontrain:";
    private static final Pattern HASH = Pattern.compile("[0-9a-f]{32}");

    private AlbumImageHash() {
    }

    public static String exposureId(String hash) {
        return PREFIX + hash;
    }

    /** The hash a canonical id points at; empty for any other id, or one whose hash is malformed. */
    static Optional<String> hashOf(String exposureId) {
        if (!exposureId.startsWith(PREFIX)) {
            return Optional.empty();
        }
        String hash = exposureId.substring(PREFIX.length());
        return HASH.matcher(hash).matches() ? Optional.of(hash) : Optional.empty();
    }

    static String of(int width, int height, int[] pixels) {
        ByteBuffer bytes = ByteBuffer.allocate(8 + pixels.length * 4).putInt(width).putInt(height);
        bytes.asIntBuffer().put(pixels);
        try {
            return HexFormat.of().formatHex(MessageDigest.getInstance("SHA-256").digest(bytes.array()), 0, 16);
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
