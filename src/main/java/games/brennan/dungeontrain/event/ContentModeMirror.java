package games.brennan.dungeontrain.event;

import games.brennan.dungeontrain.net.ContentModePacket;

import java.util.Collections;
import java.util.Map;
import java.util.WeakHashMap;

import net.minecraft.server.level.ServerPlayer;

/**
 * The server's mirror of a player's content settings: Kid Mode and the Livestream option. Until a
 * client reports otherwise, a player has the defaults: Kid Mode off, Livestream on.
 */
public final class ContentModeMirror {

    /** What each player's client last reported, for as long as that player is online. */
    private static final Map<ServerPlayer, ContentModePacket> REPORTED = Collections.synchronizedMap(new WeakHashMap<>());

    private ContentModeMirror() {}

    /** The player's client reported its settings. */
    public static void report(ServerPlayer player, ContentModePacket modes) {
        REPORTED.put(player, modes);
    }

    public static boolean isKid(ServerPlayer player) {
        ContentModePacket told = REPORTED.get(player);
        return told != null && told.kid();
    }

    public static boolean isLivestreamOn(ServerPlayer player) {
        ContentModePacket told = REPORTED.get(player);
        return told == null || told.livestream();
    }

    /** The Live Eye headpiece may drop for players out of Kid Mode with the Livestream option on. */
    public static boolean mayLootLiveHeadpiece(ServerPlayer player) {
        return !isKid(player) && isLivestreamOn(player);
    }
}
