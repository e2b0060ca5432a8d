package games.brennan.dungeontrain.editor;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;

/**
 * Re-points stored group-target conditions onto another group when
 * {@link VariantConditionCheck#retargetFor} picks one for the cell.
 *
 * <p>Works on a plot alone, with no level.
 */
public final class VariantConditionRetarget {

    private VariantConditionRetarget() {}

    /**
     * Heals {@code localPos} and its six neighbours. Returns whether any
     * stored condition was rewritten.
     */
    public static boolean around(BlockVariantPlot plot, BlockPos localPos) {
        boolean changed = follow(plot, localPos);
        for (Direction d : Direction.values()) {
            changed |= follow(plot, localPos.relative(d));
        }
        return changed;
    }

    /**
     * Re-points each group target at {@code pos} that names the cell's first
     * targeted group onto the group {@link VariantConditionCheck#retargetFor}
     * chooses from the groups touching the cell. Returns whether the cell
     * was rewritten.
     */
    static boolean follow(BlockVariantPlot plot, BlockPos pos) {
        List<VariantState> states = plot.statesAt(pos);
        if (states == null) return false;
        Map<BlockPos, VariantConditionCheck.Cell> local = new HashMap<>();
        local.put(pos, cellOf(plot, pos, states));
        for (Direction d : Direction.values()) {
            BlockPos n = pos.relative(d);
            List<VariantState> ns = plot.statesAt(n);
            if (ns != null) local.put(n, cellOf(plot, n, ns));
        }
        VariantConditionCheck.Cell cell = local.get(pos);
        Set<Integer> touching = VariantConditionCheck.touchingGroups(local, pos, cell.lockId());
        int to = VariantConditionCheck.retargetFor(cell, touching);
        if (to <= 0) return false;
        int from = cell.groupTargets().iterator().next();

        List<VariantState> next = new ArrayList<>(states.size());
        for (VariantState s : states) {
            VariantCondition c = s.condition();
            next.add(c.isGroupTarget() && c.groupId() == from
                    ? s.withCondition(c.withGroup(to)) : s);
        }
        plot.put(pos, next);
        return true;
    }

    /**
     * The plot's per-cell view, typed for
     * {@link VariantConditionCheck#retargetFor}.
     */
    private static VariantConditionCheck.Cell cellOf(BlockVariantPlot plot, BlockPos pos, List<VariantState> states) {
        List<VariantConditionCheck.Candidate> candidates = new ArrayList<>(states.size());
        for (VariantState s : states) {
            candidates.add(new VariantConditionCheck.Candidate(
                    VariantCondition.idOf(s.state()),
                    s.condition()));
        }
        return new VariantConditionCheck.Cell(plot.lockIdAt(pos), List.copyOf(candidates));
    }
}
