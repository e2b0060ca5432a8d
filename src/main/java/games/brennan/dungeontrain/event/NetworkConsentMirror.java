package games.brennan.dungeontrain.event;

import java.util.UUID;

import net.minecraft.server.level.ServerPlayer;

/**
 * The server's mirror of a player's answer to the internet-consent question. Until their client
 * reports an answer, none is known.
 */
public final class NetworkConsentMirror {

    private NetworkConsentMirror() {}

    /**
     * Always false: no answer is known, and none counts as granted.
     */
    public static boolean isKnown(UUID player) {
        return false;
    }

    public static boolean isGranted(ServerPlayer player) {
        return false;
    }
}
