package games.brennan.dungeontrain.advancement;

import java.util.Set;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import javax.annotation.Nullable;

import net.minecraft.advancements.AdvancementHolder;
import net.minecraft.advancements.Criterion;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;

/**
 * Which grants prove a shipped advancement was actually earned: only
 * criteria of displayed, non-exempt advancements whose trigger is one of
 * the {@link #PLAYER_ACTION_TRIGGERS}.
 */
public final class ProgressCreditingGrants {

    /**
     * The triggers a real player produces by doing something on the train.
     * Only these prove a grant.
     */
    static final Set<ResourceLocation> PLAYER_ACTION_TRIGGERS = Stream.of(
            "dungeontrain:unique_chests_opened",
            "dungeontrain:befriended_playermob",
            "dungeontrain:named_playermob",
            "dungeontrain:defended_playermob",
            "dungeontrain:befriended_echo",
            "dungeontrain:killed_echo",
            "minecraft:player_killed_entity"
    ).map(ResourceLocation::parse).collect(Collectors.toUnmodifiableSet());

    /**
     * The triggers that a player does as a side-effect of just playing, OR that
     * are non-specific to any player action (mixed-intent).
     */
    static final Set<ResourceLocation> PASSIVE_OR_MIXED_TRIGGERS = Stream.of(
            "dungeontrain:gameplay_action",
            "dungeontrain:editor_action",
            "dungeontrain:story_set_completed",
            "dungeontrain:random_books_read",
            "dungeontrain:starting_books_read",
            "dungeontrain:books_burned_unread",
            "dungeontrain:gave_playermob_unrequited",
            "dungeontrain:pushed_playermob_off_train",
            "dungeontrain:code_granted",
            "dungeontrain:train_time",
            "dungeontrain:run_train_time",
            "dungeontrain:run_distance",
            "dungeontrain:lifetime_distance",
            "dungeontrain:biomes_visited",
            "dungeontrain:carts_in_run",
            "dungeontrain:carts_both_directions",
            "dungeontrain:roof_run_groups",
            "dungeontrain:proximity_on_train",
            "dungeontrain:encountered_players",
            "dungeontrain:encountered_echo",
            "dungeontrain:echo_feat",
            "dungeontrain:multiplayer_join",
            "dungeontrain:photo_subject",
            "dungeontrain:photo_biomes",
            "dungeontrain:photo_tribute",
            "dungeontrain:photo_count",
            "minecraft:impossible",
            "minecraft:inventory_changed"
    ).map(ResourceLocation::parse).collect(Collectors.toUnmodifiableSet());

    private ProgressCreditingGrants() {}

    /**
     * Whether the grant of {@code advancement} recorded under {@code criterion}
     * proves the player actually earned that on-screen achievement.
     */
    public static boolean proves(AdvancementHolder advancement, String criterion) {
        Criterion<?> c = advancement.value().criteria().get(criterion);
        ResourceLocation trigger = c == null
            ? null
            : BuiltInRegistries.TRIGGER_TYPES.getKey(c.trigger());
        return proves(trigger,
                advancement.value().display().isPresent(),
                AfkAdvancementGate.isExempt(advancement.id()));
    }

    static boolean proves(@Nullable ResourceLocation triggerId, boolean displayed, boolean exempt) {
        // Hidden, exempt or trigger-less criteria never prove anything.
        if (!displayed || exempt || triggerId == null) return false;
        return PLAYER_ACTION_TRIGGERS.contains(triggerId);
    }
}
