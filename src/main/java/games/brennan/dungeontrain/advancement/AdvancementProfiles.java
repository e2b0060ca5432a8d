package games.brennan.dungeontrain.advancement;

import com.mojang.logging.LogUtils;

import games.brennan.dungeontrain.config.DungeonTrainConfig;
import games.brennan.dungeontrain.player.DifficultyPartition;

import java.util.List;
import java.util.Map;
import java.util.Set;

import net.minecraft.advancements.AdvancementHolder;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.player.AdvancementEvent;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;

import org.slf4j.Logger;

/**
 * A player's advancement profile: the progress they carry from world to world. With the
 * difficulty-isolated stash on, each difficulty keeps its own profile; otherwise every
 * difficulty shares one. Each grant that proves the achievement ({@link ProgressCreditingGrants}) is recorded in the profile
 * ({@link GlobalCriteriaProgress}), and on login the profile is replayed onto the player.
 */
@EventBusSubscriber(modid = "dungeontrain")
public final class AdvancementProfiles {

    private static final Logger LOGGER = LogUtils.getLogger();

    /** The profile every difficulty uses while difficulties are not kept apart. */
    static final String SHARED = "shared";

    /** Set while stored grants are being re-applied, so they are neither recorded again nor refused. */
    private static volatile boolean replaying = false;

    private AdvancementProfiles() {}

    /** True while a stored profile is being replayed onto a player. */
    public static boolean isReplaying() {
        return replaying;
    }

    /** The key of the profile the player's progress goes to now. */
    public static String currentKey(ServerPlayer player) {
        return DungeonTrainConfig.getDifficultyIsolatedStash() ? DifficultyPartition.keyFor(player.level()) : SHARED;
    }

    /** Re-grants the player's stored profile as they join. */
    @SubscribeEvent
    public static void onLogin(PlayerEvent.PlayerLoggedInEvent event) {
        if (event.getEntity() instanceof ServerPlayer player) replay(player);
    }

    /** Records a granted criterion that proves the achievement was earned, or a revoked one, in the player's current profile. */
    @SubscribeEvent
    public static void onProgress(AdvancementEvent.AdvancementProgressEvent event) {
        if (replaying || !(event.getEntity() instanceof ServerPlayer player)) return;
        ResourceLocation id = event.getAdvancement().id();
        if (event.getProgressType() == AdvancementEvent.AdvancementProgressEvent.ProgressType.GRANT) {
            if (!ProgressCreditingGrants.proves(event.getAdvancement(), event.getCriterionName())) return;
            GlobalCriteriaProgress.addAll(player.getUUID(), currentKey(player), id, List.of(event.getCriterionName()));
        } else {
            GlobalCriteriaProgress.removeCriterion(player.getUUID(), currentKey(player), id, event.getCriterionName());
        }
    }

    private static void replay(ServerPlayer player) {
        Map<ResourceLocation, Set<String>> stored = GlobalCriteriaProgress.read(player.getUUID(), currentKey(player));
        replaying = true;
        try {
            stored.forEach((id, criteria) -> {
                AdvancementHolder advancement = player.getServer().getAdvancements().get(id);
                if (advancement == null) {
                    LOGGER.debug("[DungeonTrain] Stored advancement {} no longer exists", id);
                    return;
                }
                criteria.forEach(criterion -> player.getAdvancements().award(advancement, criterion));
            });
        } finally {
            replaying = false;
        }
    }
}
