package games.brennan.dungeontrain.event;

import games.brennan.dungeontrain.net.ContentModePacket;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.server.level.ServerPlayer;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;

/**
 * The server's mirror of a player's content settings: Kid Mode and the Livestream option. Until a
 * client reports otherwise, a player has the defaults: Kid Mode off, Livestream on.
 */
@EventBusSubscriber(modid = "dungeontrain")
public final class ContentModeMirror {

    /** What each player's client last reported, by the player's id (a respawn makes a new player), until it logs out. */
    private static final Map<UUID, ContentModePacket> REPORTED = new ConcurrentHashMap<>();

    private ContentModeMirror() {}

    /** The player's client reported its settings. */
    public static void report(ServerPlayer player, ContentModePacket modes) {
        REPORTED.put(player.getUUID(), modes);
    }

    public static boolean isKid(ServerPlayer player) {
        ContentModePacket told = REPORTED.get(player.getUUID());
        return told != null && told.kid();
    }

    public static boolean isLivestreamOn(ServerPlayer player) {
        ContentModePacket told = REPORTED.get(player.getUUID());
        return told == null || told.livestream();
    }

    @SubscribeEvent
    public static void onLoggedOut(PlayerEvent.PlayerLoggedOutEvent event) {
        REPORTED.remove(event.getEntity().getUUID());
    }

    /** The Live Eye headpiece may drop for players out of Kid Mode with the Livestream option on. */
    public static boolean mayLootLiveHeadpiece(ServerPlayer player) {
        return !isKid(player) && isLivestreamOn(player);
    }
}
