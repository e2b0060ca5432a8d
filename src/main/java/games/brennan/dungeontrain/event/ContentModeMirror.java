package games.brennan.dungeontrain.event;

import net.minecraft.server.level.ServerPlayer;

/**
 * The server's mirror of a player's content settings: Kid Mode and the Livestream option. Until a
 * client reports otherwise, a player has the defaults: Kid Mode off, Livestream on.
 */
public final class ContentModeMirror {

    private ContentModeMirror() {}

    public static boolean isKid(ServerPlayer player) {
        return false;
    }

    public static boolean isLivestreamOn(ServerPlayer player) {
        return true;
    }

    /** The Live Eye headpiece may drop for players out of Kid Mode with the Livestream option on. */
    public static boolean mayLootLiveHeadpiece(ServerPlayer player) {
        return !isKid(player) && isLivestreamOn(player);
    }
}
