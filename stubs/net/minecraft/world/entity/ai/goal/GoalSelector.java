// Stand-in for Minecraft's GoalSelector: each tick it stops the goals that can't go on, starts the usable ones
// whose flags are free (a lower priority number takes them over) and ticks the running ones.
package net.minecraft.world.entity.ai.goal;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Set;

public class GoalSelector {
    private final List<WrappedGoal> goals = new ArrayList<>();

    public void addGoal(int priority, Goal goal) {
        goals.add(new WrappedGoal(priority, goal));
        goals.sort(Comparator.comparingInt(WrappedGoal::getPriority));
    }

    public Set<WrappedGoal> getAvailableGoals() { return Set.copyOf(goals); }

    public void tick() {
        for (WrappedGoal w : goals) {
            if (w.running && !w.getGoal().canContinueToUse()) stop(w);
        }
        for (WrappedGoal w : goals) {
            if (w.running || !free(w) || !w.getGoal().canUse()) continue;
            for (WrappedGoal other : goals) {
                if (other.running && !Collections.disjoint(other.getGoal().getFlags(), w.getGoal().getFlags())) stop(other);
            }
            w.running = true;
            w.getGoal().start();
        }
        for (WrappedGoal w : goals) {
            if (w.running) w.getGoal().tick();
        }
    }

    /** No running goal of the same or a lower priority number holds one of its flags. */
    private boolean free(WrappedGoal w) {
        for (WrappedGoal other : goals) {
            if (other.running && other.getPriority() <= w.getPriority()
                    && !Collections.disjoint(other.getGoal().getFlags(), w.getGoal().getFlags())) return false;
        }
        return true;
    }

    private static void stop(WrappedGoal w) {
        w.running = false;
        w.getGoal().stop();
    }
}
