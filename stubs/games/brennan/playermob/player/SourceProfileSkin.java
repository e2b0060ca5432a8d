// Stand-in for the Player Mob mod's SourceProfileSkin: a skin reference naming the player profile a mob's skin is taken from.
package games.brennan.playermob.player;

import java.util.Optional;
import java.util.UUID;

public final class SourceProfileSkin {
    private static final String PREFIX = "profile:";

    private SourceProfileSkin() {}

    public record Ref(String name, UUID uuid) {}

    /** The reference as a skin texture value: {@code profile:<uuid>/<name>}. */
    public static String encode(Ref ref) { return PREFIX + ref.uuid() + "/" + ref.name(); }

    /** The profile a skin value names; empty for a plain texture URL or a malformed reference. */
    public static Optional<Ref> decode(String skin) {
        if (skin == null || !skin.startsWith(PREFIX) || skin.indexOf('/') < 0) return Optional.empty();
        String[] parts = skin.substring(PREFIX.length()).split("/", 2);
        try {
            return Optional.of(new Ref(parts[1], UUID.fromString(parts[0])));
        } catch (IllegalArgumentException e) {
            return Optional.empty();
        }
    }
}
