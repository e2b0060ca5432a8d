package games.brennan.dungeontrain.client.live;

import games.brennan.dungeontrain.cheat.PlayerFreePlayIntegrity;
import games.brennan.dungeontrain.config.LiveFeedClientConfig;

import net.minecraft.client.player.LocalPlayer;

/** The client's side of who may hold a Live Eye: the Livestream option, Free Play and a usable ffmpeg. */
public final class LiveEyeEligibility {

    /**
     * Holds static checks only and is never instantiated.
     */
    private LiveEyeEligibility() {}

    /** The Livestream option is on. */
    public static boolean streamingAllowed() {
        return LiveFeedClientConfig.streamingEnabled();
    }

    /** A Free Play world may not stream; single-player shares the world's state with its client. */
    public static boolean freePlayBlocks(LocalPlayer player) {
        // Answers for the whole world, the same for every player.
        return PlayerFreePlayIntegrity.isWorldFreePlay();
    }

    /** Vista's ffmpeg is ready to encode a stream. */
    public static boolean ffmpegUsable() {
        // Any state other than READY, including one still being prepared, counts as unusable.
        return FfmpegSupport.state() == FfmpegSupport.State.READY;
    }
}
