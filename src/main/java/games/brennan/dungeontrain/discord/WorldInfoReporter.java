package games.brennan.dungeontrain.discord;

import net.minecraft.server.level.ServerPlayer;

/**
 * What the server knows about a player's client for the presence lines it writes.
 */
public final class WorldInfoReporter {

    private WorldInfoReporter() {}

    /** The player's client language code (such as {@code en_us}), as their client reported it. */
    public static String clientLanguage(ServerPlayer player) {
        return player.clientInformation().language();
    }
}
