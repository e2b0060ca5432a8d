package games.brennan.dungeontrain.advancement;

import games.brennan.dungeontrain.advancement.requirement.AdvancementRequirements;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Set;
import java.util.function.Predicate;

import net.minecraft.resources.ResourceLocation;

/**
 * Which distance advancements a player is close to at their current pace: a target is close when
 * the pace would reach its metres within {@link #CLOSE_MS}.
 */
public final class CloseCallRules {

    /** How near in time a target must be to count as a close call (ten minutes). */
    static final long CLOSE_MS = 10L * 60_000L;

    /** The advancements a run can come close to, with the metres each needs by default. */
    public enum Target {
        THE_CHALLENGE(AllAtOnceAdvancement.THE_CHALLENGE, 10_000);

        private final ResourceLocation id;
        private final int metres;

        Target(ResourceLocation id, int metres) {
            this.id = id;
            this.metres = metres;
        }

        public ResourceLocation id() {
            return id;
        }

        /** The metres needed, as the advancement's requirement sets it. */
        int metres() {
            return AdvancementRequirements.intValue(id, metres);
        }

        /** The key a close call on this target is remembered by. */
        String key() {
            return id.toString();
        }
    }

    public static final Target THE_CHALLENGE = Target.THE_CHALLENGE;

    /** The close targets, soonest first, with the soonest one's time to go. */
    public record Found(List<Target> close, long etaMs, String stage) {
        public boolean any() {
            return !close.isEmpty();
        }

        public Collection<String> keys() {
            return close.stream().map(Target::key).toList();
        }
    }

    private CloseCallRules() {}

    /** The targets that {@code eligible} lets through, not yet sent, and within reach at this pace. */
    public static Found find(CloseCallPace pace, CloseCallPace.Sample now, Predicate<Target> eligible, Set<String> alreadySent) {
        List<Target> close = new ArrayList<>();
        long soonest = Long.MAX_VALUE;
        for (Target t : Target.values()) {
            int left = t.metres() - now.travelled();
            if (left <= 0 || pace.metresPerMs() <= 0 || alreadySent.contains(t.key()) || !eligible.test(t)) continue;
            long eta = (long) Math.ceil(left / pace.metresPerMs());
            if (eta > CLOSE_MS) continue;
            if (eta < soonest) {
                close.add(0, t);
                soonest = eta;
            } else {
                close.add(t);
            }
        }
        return new Found(List.copyOf(close), close.isEmpty() ? 0 : soonest, "distance");
    }

    /** Whole minutes to go, rounded up, at least one. */
    public static int minutes(long etaMs) {
        return (int) Math.max(1, (etaMs + 59_999L) / 60_000L);
    }
}
