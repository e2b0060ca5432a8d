package games.brennan.dungeontrain.event;

import com.mojang.logging.LogUtils;

import games.brennan.dungeontrain.net.relay.LiveFeedClient;
import games.brennan.dungeontrain.registry.ModItems;

import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.item.ItemStack;

import org.jetbrains.annotations.Nullable;
import org.slf4j.Logger;

/**
 * Server half of the Live Eye gift's accept: checks whether the player may take the gift, claims it
 * from the relay, and on success puts the Live Eye on the player. A refused accept never claims.
 */
public final class LiveGiftServer {

    private static final Logger LOGGER = LogUtils.getLogger();
    private static final String KEY = "chat.dungeontrain.live_gift.";

    /** Players with a claim round-trip in flight. */
    private static final Set<UUID> IN_FLIGHT = ConcurrentHashMap.newKeySet();

    /** Why a held gift is not accepted. */
    public enum Refusal { NOT_ALLOWED, BANNED, HOLDS_ONE, FREE_PLAY, NO_INTERNET }

    private LiveGiftServer() {}

    /**
     * Why a held gift is refused right now, or null when it is accepted. Kids and players without the
     * livestream on are not allowed; after that a ban, an eye already held, a blocked stream and
     * missing internet consent are checked in that order. {@link #refusalFor} gathers the per-player bits.
     */
    @Nullable
    public static Refusal refusal(boolean kid, boolean livestreamOn, boolean banned, boolean holdsLiveEye,
                                  boolean streamBlocked, boolean needsInternet) {
        return !kid && livestreamOn ? banned ? Refusal.BANNED : holdsLiveEye ? Refusal.HOLDS_ONE
            : streamBlocked ? Refusal.FREE_PLAY
            : needsInternet ? Refusal.NO_INTERNET : null : Refusal.NOT_ALLOWED;
    }

    /**
     * Claims the gift from the relay, then hands it over and, one way or the other, tells the player.
     * A non-gift id is ignored.
     */
    public static void onAccept(ServerPlayer player, String giftId, LiveFeedClient.Channel channel) {
        if (!LiveFeedClient.isGiftId(giftId)) return;
        if (refused(player)) return;
        // One claim in flight per player.
        UUID uuid = player.getUUID();
        if (!IN_FLIGHT.add(uuid)) return;
        MinecraftServer server = player.server;
        String base = LiveFeedClient.viewerBase(channel);
        LiveFeedClient.giftClaim(base, giftId, uuid).whenComplete((r, t) -> server.execute(() -> {
            IN_FLIGHT.remove(uuid);
            ServerPlayer p = server.getPlayerList().getPlayer(uuid);
            if (p == null) return;
            if (t == null && r != null && r.ok()) {
                if (refused(p)) return; // refused while the claim was out
                grant(p, r.str("from"));
                return;
            }
            int status = r == null ? 0 : r.status();
            LOGGER.info("[DungeonTrain] Live Eye gift {} not redeemed for {} (status {})",
                giftId, p.getGameProfile().getName(), status);
            String key = status == 409 && "taken".equals(r.str("error")) ? KEY + "taken"
                // Any other 404 or 409 reads as expired; everything else as failed.
                : status == 404 || status == 409 ? KEY + "expired" : KEY + "failed";
            p.sendSystemMessage(Component.translatable(key).withStyle(ChatFormatting.GRAY));
        }));
    }

    /** The refusal for this player right now, or null. */
    @Nullable
    public static Refusal refusalFor(ServerPlayer player) {
        return refusal(ContentModeMirror.isKid(player), ContentModeMirror.isLivestreamOn(player),
            LiveModeration.isBanned(player.getUUID()),
            // Only the main inventory is checked for a live eye here.
            LiveEyeLootResolver.countRealLiveEyes(player.getInventory()) > 0,
            LiveFeedEvents.streamBlocked(player),
            LiveFeedEvents.needsInternet(
                NetworkConsentMirror.isKnown(player.getUUID()), NetworkConsentMirror.isGranted(player)));
    }

    private static boolean refused(ServerPlayer player) {
        Refusal why = refusalFor(player);
        if (why == null) return false;
        LOGGER.info("[DungeonTrain] Live Eye gift accept from {} refused ({}); the gift stays unspent",
            player.getGameProfile().getName(), why);
        player.sendSystemMessage(switch (why) {
            case FREE_PLAY -> Component.translatable("chat.dungeontrain.live.free_play")
                .withStyle(ChatFormatting.GRAY);
            case NO_INTERNET -> LiveFeedEvents.needsInternetLine();
            default -> Component.translatable(KEY + "failed").withStyle(ChatFormatting.GRAY);
        });
        return true;
    }

    /**
     * Puts the eye on (moving whatever was worn into the inventory, or dropping it), stamps the
     * live-eye cooldown, and names the giver.
     */
    private static void grant(ServerPlayer player, String from) {
        ItemStack worn = player.getItemBySlot(EquipmentSlot.HEAD).copy();
        player.setItemSlot(EquipmentSlot.HEAD, new ItemStack(ModItems.LIVE_HEADPIECE.get()));
        if (!worn.isEmpty() && !player.getInventory().add(worn)) {
            player.drop(worn, false);
        }
        LiveEyeLootResolver.markSeen(player);
        String giver = from != null && !from.isBlank() ? from : "Someone";
        player.sendSystemMessage(
            Component.translatable(KEY + "received", giver).withStyle(ChatFormatting.GOLD));
        LOGGER.info("[DungeonTrain] {} received a Live Eye gifted by {}",
            player.getGameProfile().getName(), giver);
    }
}
