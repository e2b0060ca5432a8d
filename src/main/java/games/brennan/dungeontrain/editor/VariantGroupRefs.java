package games.brennan.dungeontrain.editor;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;

/** A plot's lock groups and the references between them: what each group rolls and which groups it refers to. */
public final class VariantGroupRefs {
    private final Map<Integer, List<VariantState>> byLock = new HashMap<>();

    VariantGroupRefs(BlockVariantPlot plot) {
        for (BlockPos pos : plot.cells()) {
            int id = plot.lockIdAt(pos);
            if (id > 0) byLock.putIfAbsent(id, plot.statesAt(pos));
        }
    }

    /** Group to the groups its rows refer to. */
    public record Graph(Map<Integer, Set<Integer>> edges, Set<Integer> groups) {
        /** A reference is live when its group still exists and doesn't lead back to the referring cell's group. */
        public boolean isLiveRef(int cellLockId, int groupRef) {
            return groups.contains(groupRef) && (cellLockId <= 0 || !reachesIn(this, groupRef, cellLockId));
        }
    }

    public Graph graph() {
        Map<Integer, Set<Integer>> edges = new HashMap<>();
        byLock.forEach((id, states) -> {
            for (VariantState s : states) {
                if (s.isGroupRef()) edges.computeIfAbsent(id, k -> new HashSet<>()).add(s.groupRef());
            }
        });
        return new Graph(edges, Set.copyOf(byLock.keySet()));
    }

    public Set<Integer> lockIdsInUse() {
        return Set.copyOf(byLock.keySet());
    }

    @Nullable
    public List<VariantState> statesForLockId(int lockId) {
        return byLock.get(lockId);
    }

    /** Rows for group {@code group}, their references refreshed with what the referred groups hold now. */
    public List<VariantState> refreshed(List<VariantState> options, int group) {
        List<VariantState> out = new ArrayList<>(options.size());
        for (VariantState s : options) {
            List<VariantState> now = s.isGroupRef() && s.groupRef() != group ? byLock.get(s.groupRef()) : null;
            out.add(now == null ? s : VariantState.ofGroupRef(s.groupRef(), now).withWeight(s.weight()));
        }
        return out;
    }

    /** The concrete row a reference rolls to (following references on), or null when it leads nowhere. */
    @Nullable
    public static VariantState follow(VariantState row, VariantGroupRefs refs, Graph graph, long seed, int index) {
        Set<Integer> seen = new HashSet<>();
        VariantState at = row;
        while (at != null && at.isGroupRef()) {
            if (!seen.add(at.groupRef())) return null;
            List<VariantState> options = refs.statesForLockId(at.groupRef());
            if (options == null || options.isEmpty()) options = at.groupStates();
            at = BlockVariantPlot.roll(options, new Random(seed * 31 + at.groupRef() * 1_000_003L + index), index);
        }
        return at;
    }

    /** Whether following references from group {@code from} comes to group {@code lockId}. */
    public static boolean reaches(VariantGroupRefs refs, int from, int lockId) {
        return reachesIn(refs.graph(), from, lockId);
    }

    private static boolean reachesIn(Graph graph, int from, int lockId) {
        Set<Integer> seen = new HashSet<>();
        List<Integer> todo = new ArrayList<>(List.of(from));
        while (!todo.isEmpty()) {
            int g = todo.remove(todo.size() - 1);
            if (g == lockId) return true;
            if (seen.add(g)) todo.addAll(graph.edges().getOrDefault(g, Set.of()));
        }
        return false;
    }
}
