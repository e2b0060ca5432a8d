package games.brennan.dungeontrain.event;

import com.mojang.logging.LogUtils;

import games.brennan.dungeontrain.advancement.AllAtOnceAdvancement;
import games.brennan.dungeontrain.advancement.CloseCallRules;
import games.brennan.dungeontrain.train.ChallengeMelonSpawner;
import games.brennan.dungeontrain.train.Trains;

import java.util.List;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.advancements.AdvancementHolder;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;

import org.slf4j.Logger;

/**
 * The Live Eye's earned path: a close call on The Challenge owes the player a Live Eye, which is
 * dropped on an adjacent flatbed once they may be granted one.
 */
@EventBusSubscriber(modid = "dungeontrain")
public final class LiveEyeTrainHandout {

    private static final Logger LOGGER = LogUtils.getLogger();

    /** Players currently owed a Live Eye. */
    private static final Set<UUID> OWED = ConcurrentHashMap.newKeySet();

    private LiveEyeTrainHandout() {}

    /** Only The Challenge owes the eye. */
    static boolean owesEye(CloseCallRules.Target target) {
        return target == CloseCallRules.THE_CHALLENGE;
    }

    /** The eye may ride any flatbed that is not the melon flatbed for this group size. */
    static boolean isEyeFlatbed(int flatbed, int groupSize) {
        return !ChallengeMelonSpawner.isMelonFlatbed(flatbed, groupSize);
    }

    /** Seeds the owed set. Eligibility is read on delivery. */
    public static void onCloseCall(ServerPlayer player) {
        if (OWED.add(player.getUUID())) {
            LOGGER.info("[DungeonTrain] Live Eye owed to {} on the next flatbed (The Challenge, nobody live)",
                player.getGameProfile().getName());
        }
    }

    /**
     * Per tick for a living owed player: drops the owe when it no longer applies, otherwise tries to
     * drop the eye on an adjacent flatbed.
     */
    public static void tick(ServerLevel level, List<Trains.Carriage> carriages, ServerPlayer player) {
        UUID uuid = player.getUUID();
        if (!OWED.contains(uuid) || !player.isAlive()) {
            return;
        }
        // The owe lapses once the advancement is done, a rule was broken, or a gift would be refused.
        if (isEarned(player)
            || AllAtOnceAdvancement.anyRuleBroken(player)
            || LiveGiftServer.refusalFor(player) != null) {
            OWED.remove(uuid);
            return;
        }
        // Not grantable right now: stay owed and try again later.
        if (!LiveEyeLootResolver.mayGrant(player)) {
            return;
        }
        ChallengeMelonSpawner.Dropped dropped =
            ChallengeMelonSpawner.dropOnAdjacentFlatbed(
                level, carriages, player, LiveEyeTrainHandout::isEyeFlatbed, LiveEyeLootResolver.unclaimedEye());
        if (dropped == null) {
            // No flatbed to drop on yet: stay owed and try again on a later tick.
            return;
        }
        // Stamp the cooldown at the moment of the drop so no other path hands out a second one.
        LiveEyeLootResolver.markSeen(player);
        OWED.remove(uuid);
        LOGGER.info("[DungeonTrain] Live Eye dropped for {} on flatbed before group {} at {}",
            player.getGameProfile().getName(), dropped.flatbed(), dropped.pos());
    }

    /** Whether The Challenge advancement is done, or missing from the server. */
    private static boolean isEarned(ServerPlayer player) {
        AdvancementHolder holder = player.server.getAdvancements()
            .get(CloseCallRules.THE_CHALLENGE.id());
        return holder == null
            || player.getAdvancements().getOrStartProgress(holder).isDone();
    }

    /** A respawn after death drops any undelivered owe; returning from the End keeps it. */
    @SubscribeEvent
    public static void onRespawn(PlayerEvent.PlayerRespawnEvent event) {
        if (!event.isEndConquered()) {
            OWED.remove(event.getEntity().getUUID());
        }
    }

    /** Drops the owe so a logout can never strand membership in the set. */
    @SubscribeEvent
    public static void onLoggedOut(PlayerEvent.PlayerLoggedOutEvent event) {
        OWED.remove(event.getEntity().getUUID());
    }
}
