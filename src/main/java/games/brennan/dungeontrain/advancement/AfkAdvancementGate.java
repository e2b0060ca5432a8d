package games.brennan.dungeontrain.advancement;

import com.mojang.logging.LogUtils;

import games.brennan.dungeontrain.event.PlayerActivityTracker;
import games.brennan.dungeontrain.player.AfkLifeStats;
import games.brennan.dungeontrain.registry.ModDataAttachments;

import java.util.Set;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import javax.annotation.Nullable;

import net.minecraft.advancements.AdvancementHolder;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;

import org.slf4j.Logger;

/**
 * Refuses a Dungeon Train advancement grant while the player is AFK.
 *
 * <p>Only displayed advancements in the {@code dungeontrain} namespace are gated,
 * minus the small {@link #EXEMPT} set. Each refusal is recorded in the player's
 * {@link AfkLifeStats} refused-advancement log.
 */
public final class AfkAdvancementGate {

    private static final Logger LOGGER = LogUtils.getLogger();

    /**
     * Dungeon Train advancements that may be granted while AFK. Checked on the
     * advancement's own id — see {@link #isExempt}.
     */
    static final Set<ResourceLocation> EXEMPT = Stream.of(
                    "dungeon_train/the_creator_answers",
                    "enchiridion/called_it",
                    "enchiridion/part_of_the_community",
                    "enchiridion/candid"
            )
            .map(path -> ResourceLocation.fromNamespaceAndPath("dungeontrain", path))
            .collect(Collectors.toUnmodifiableSet());

    /**
     * Static helper only; never instantiated.
     */
    private AfkAdvancementGate() {}

    /**
     * @return true if the grant of {@code advancement} (for {@code criterion}) should
     *         be refused: the player is AFK and the advancement is a displayed,
     *         non-exempt Dungeon Train one. A refusal is also recorded in the
     *         player's {@link AfkLifeStats}.
     */
    public static boolean shouldBlock(@Nullable ServerPlayer player, AdvancementHolder advancement, String criterion) {
        // When there is no player, the grant is allowed and nothing is recorded.
        if (player == null) return false;
        // Grants made while advancement profiles are being replayed are never blocked.
        if (AdvancementProfiles.isReplaying()) return false;
        // Advancements without a display, which are hidden from the advancement screen, always
        // pass even when the player is AFK.
        if (advancement.value().display().isEmpty()) return false;
        if (!isDungeonTrains(advancement.id())) return false;
        // Exempt grants are never suppressed, regardless of AFK status.
        if (isExempt(advancement.id())) return false;
        // The AFK test runs only after the advancement is known to be gated, so ungated grants
        // never reach the log or the refusal record.
        if (!PlayerActivityTracker.isAfk(player)) return false;
        LOGGER.debug("[DungeonTrain] Refused {} / {} for {}: AFK ({})",
                advancement.id(), criterion, player.getName().getString(), PlayerActivityTracker.reason(player));
        // Record the refusal on the player's persisted AFK stats.
        player.getData(ModDataAttachments.AFK_LIFE_STATS.get()).addRefused(advancement.id());
        return true;
    }

    /** True for a mod-owned advancement (the only namespace this gate touches). */
    static boolean isDungeonTrains(ResourceLocation id) {
        // The namespace must match exactly; advancements from any other namespace are never
        // refused.
        return "dungeontrain".equals(id.getNamespace());
    }

    /** True if {@code id} is one of the grants in {@link #EXEMPT}. */
    static boolean isExempt(ResourceLocation id) {
        // The match covers the full id, so "dungeontrain:enchiridion/candid" is exempt but
        // "dungeontrain:enchiridion/candid_extra" is not.
        return EXEMPT.contains(id);
    }
}
