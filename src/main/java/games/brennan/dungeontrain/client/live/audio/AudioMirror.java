package games.brennan.dungeontrain.client.live.audio;

import org.jetbrains.annotations.Nullable;

/**
 * The game's sound, mirrored into the stream. Sound is not captured here yet: while no mirror runs there are no
 * stats.
 */
public final class AudioMirror {

    /** Sources mixed, and bytes sent to the stream's audio twin. */
    public record Stats(int sources, long twinBytes) {}

    @Nullable private static volatile Stats stats;

    private AudioMirror() {}

    @Nullable
    public static Stats stats() { return stats; }
}
