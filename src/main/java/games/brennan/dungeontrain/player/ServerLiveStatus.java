package games.brennan.dungeontrain.player;

import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;

/**
 * The server's view of who is live, read from {@link LiveStreamers}. Stream 1 is the main stream,
 * the one Live Eyes and TVs show first; stream 2 is the second channel. Without a server nobody is live.
 */
public final class ServerLiveStatus {

    private ServerLiveStatus() {}

    /** Whether anyone is streaming. */
    public static boolean isAnyoneLive(MinecraftServer server) {
        return !LiveStreamers.streamers(server).isEmpty();
    }

    /** Whether nobody is streaming. */
    public static boolean isNobodyLive(MinecraftServer server) {
        return !isAnyoneLive(server);
    }

    /** Whether someone other than {@code player} is streaming. */
    public static boolean isSomeoneElseLive(MinecraftServer server, ServerPlayer player) {
        return LiveStreamers.streamers(server).stream().anyMatch(id -> !id.equals(player.getUUID()));
    }

    /**
     * Whether a stream is live that counts against handing out Live Eyes: the main stream is taken,
     * so a new eye could not go live on it.
     */
    public static boolean isLiveForEyes(MinecraftServer server) {
        return LiveStreamers.onStream(server, 1) != null;
    }

    /** Whether someone streams on the second channel. */
    public static boolean isSecondStreamLive(MinecraftServer server) {
        return LiveStreamers.onStream(server, 2) != null;
    }

    /** Whether the second channel is free for another streamer. */
    public static boolean isSecondChannelFree(MinecraftServer server) {
        return !isSecondStreamLive(server);
    }
}
