package games.brennan.dungeontrain.editor;

import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.resources.ResourceLocation;

/** A level-free look at group-target conditions against the lock groups around a cell. */
public final class VariantConditionCheck {
    private VariantConditionCheck() {}

    public record Candidate(ResourceLocation id, VariantCondition condition) {}

    public record Cell(int lockId, List<Candidate> candidates) {
        /** The groups this cell's rows target, in row order. */
        public Set<Integer> groupTargets() {
            Set<Integer> out = new java.util.LinkedHashSet<>();
            for (Candidate c : candidates) {
                if (c.condition().isGroupTarget()) out.add(c.condition().groupId());
            }
            return out;
        }
    }

    /** The lock groups of the cells touching {@code pos}, other than its own and none. */
    public static Set<Integer> touchingGroups(Map<BlockPos, Cell> local, BlockPos pos, int lockId) {
        Set<Integer> out = new TreeSet<>();
        for (Direction d : Direction.values()) {
            Cell n = local.get(pos.relative(d));
            if (n != null && n.lockId() > 0 && n.lockId() != lockId) out.add(n.lockId());
        }
        return out;
    }

    /**
     * The group a cell's first targeted group should move to: the lowest touching group, when the target no
     * longer touches the cell; 0 to leave it.
     */
    public static int retargetFor(Cell cell, Set<Integer> touching) {
        Set<Integer> targets = cell.groupTargets();
        if (targets.isEmpty() || touching.isEmpty()) return 0;
        int first = targets.iterator().next();
        return touching.contains(first) ? 0 : touching.iterator().next();
    }
}
