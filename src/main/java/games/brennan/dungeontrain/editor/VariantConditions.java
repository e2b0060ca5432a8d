package games.brennan.dungeontrain.editor;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Function;
import java.util.function.Supplier;
import java.util.function.UnaryOperator;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.Vec3i;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;

import org.jetbrains.annotations.Nullable;

/**
 * The ambient context for resolving {@link VariantCondition}s during a
 * compose, plus the eligibility gate that filters conditional picks.
 *
 * <p>Callers install a {@link Scope} around their compose. Variant cells
 * resolve through the view's own roll; other positions come from the
 * scope's {@link TemplateLookup}, or read as air with no scope.
 */
public final class VariantConditions {

    private VariantConditions() {}

    /** A pick holding the empty placeholder block. */
    public static final VariantState EMPTY_PICK = VariantState.of(CarriageVariantBlocks.emptyPlaceholder());

    /** Reads the state stamped at an in-template offset. */
    @FunctionalInterface
    public interface TemplateLookup {
        BlockState at(BlockPos localPos);
    }

    /** The lookup used with no scope open: everything reads as air. */
    private static final TemplateLookup NO_TEMPLATE = p -> Blocks.AIR.defaultBlockState();

    private static final ThreadLocal<Scope> SCOPE = new ThreadLocal<>();

    /** Block positions mid-resolve on this thread — the cycle guard. */
    private static final ThreadLocal<Set<BlockPos>> RESOLVING = ThreadLocal.withInitial(HashSet::new);

    /**
     * The template lookup, memo of final picks and prefilter for one
     * compose run. Scopes nest: closing one restores the previous.
     *
     * <p>The prefilter transforms a cell's raw states before they are
     * rolled.
     */
    public static final class Scope implements AutoCloseable {

        private final TemplateLookup template;
        private final UnaryOperator<List<VariantState>> prefilter;
        private final @Nullable Scope previous;
        /** (pos, seed, index) → final pick. */
        private final Map<Key, VariantState> finals = new HashMap<>();

        private record Key(BlockPos pos, long seed, int index) {}

        /** The published final for a cell, or {@code null} if not yet resolved. */
        @Nullable VariantState memo(BlockPos pos, long seed, int index) {
            return finals.get(new Key(pos, seed, index));
        }

        /** Publishes a cell's final pick for the rest of this compose run. */
        void remember(BlockPos pos, long seed, int index, VariantState pick) {
            finals.put(new Key(pos.immutable(), seed, index), pick);
        }

        private Scope(TemplateLookup template, UnaryOperator<List<VariantState>> prefilter,
                      @Nullable Scope previous) {
            this.template = template;
            this.prefilter = prefilter;
            this.previous = previous;
        }

        @Override
        public void close() {
            if (previous == null) SCOPE.remove();
            else SCOPE.set(previous);
        }
    }

    public static Scope open(TemplateLookup template) {
        return open(template, UnaryOperator.identity());
    }

    public static Scope open(TemplateLookup template, UnaryOperator<List<VariantState>> prefilter) {
        Scope scope = new Scope(template, prefilter, SCOPE.get());
        SCOPE.set(scope);
        return scope;
    }

    /**
     * A template lookup over a live stamp: offsets inside {@code size} read
     * the level at {@code toWorld} of the offset, offsets outside read as air.
     */
    public static TemplateLookup stamped(LevelReader level,
                                         Function<BlockPos, BlockPos> toWorld,
                                         Vec3i size) {
        return p -> {
            if (p.getX() < 0 || p.getY() < 0 || p.getZ() < 0
                    || p.getX() >= size.getX() || p.getY() >= size.getY() || p.getZ() >= size.getZ()) {
                return Blocks.AIR.defaultBlockState();
            }
            return level.getBlockState(toWorld.apply(p));
        };
    }

    /** Whether any pick carries a condition. */
    public static boolean anyConditional(@Nullable List<VariantState> states) {
        if (states == null) return false;
        for (VariantState s : states) {
            if (s.isConditional()) return true;
        }
        return false;
    }

    static @Nullable Scope current() {
        return SCOPE.get();
    }

    /** Whether {@code localPos} is mid-resolve somewhere up this thread's stack. */
    static boolean isResolving(BlockPos localPos) {
        return RESOLVING.get().contains(localPos);
    }

    /**
     * Filters {@code states} down to the eligible ones: unconditional picks
     * always pass, conditional ones only when their condition holds.
     *
     * <p>If {@code localPos} is already being resolved on this thread (a
     * cycle), the list is returned unfiltered.
     */
    public static List<VariantState> eligible(List<VariantState> states, BlockPos localPos,
                                              VariantGroupResolver view, long worldSeed, int index) {
        Set<BlockPos> resolving = RESOLVING.get();
        if (!resolving.add(localPos)) return states;
        try {
            List<VariantState> out = new ArrayList<>(states.size());
            Map<Object, BlockState> seen = new HashMap<>();
            for (VariantState s : states) {
                if (!s.isConditional() || passes(s.condition(), localPos, view, worldSeed, index, seen)) {
                    out.add(s);
                }
            }
            return out;
        } finally {
            resolving.remove(localPos);
        }
    }

    static boolean passes(VariantCondition c, BlockPos localPos, VariantGroupResolver view,
                          long worldSeed, int index, Map<Object, BlockState> seen) {
        return c.negate() != targetMatches(c, localPos, view, worldSeed, index, seen);
    }

    /**
     * The condition's match before negation. Touching targets memoise per
     * direction in {@code seen}; group targets memoise per group.
     */
    private static boolean targetMatches(VariantCondition c, BlockPos localPos, VariantGroupResolver view,
                                         long worldSeed, int index, Map<Object, BlockState> seen) {
        if (c.isGroupTarget()) {
            BlockState rolled = seen.computeIfAbsent(c.groupId(), k -> {
                BlockPos anchor = view.anchorOf(c.groupId());
                BlockState b = anchor == null ? null : rolledAt(anchor, localPos, view, worldSeed, index);
                return b == null ? Blocks.AIR.defaultBlockState() : b;
            });
            // An absent group, or one that rolled nothing, reads as air.
            return c.matches(rolled);
        }
        for (Direction d : c.sides()) {
            BlockState there = seen.computeIfAbsent(d, k -> blockAt(localPos.relative(d), localPos, view, worldSeed, index));
            boolean match = c.matches(there);
            if (match && !c.all()) return true;  // any: the first hit settles it
            if (!match && c.all()) return false; // all: the first miss settles it
        }
        return c.all();
    }

    /**
     * What is present at {@code pos} for condition purposes: the rolled
     * pick of a variant cell, else the state from the scope's template
     * lookup.
     */
    static BlockState blockAt(BlockPos pos, BlockPos asker, VariantGroupResolver view,
                              long worldSeed, int index) {
        if (view.hasCell(pos)) {
            BlockState rolled = rolledAt(pos, asker, view, worldSeed, index);
            if (rolled != null) return rolled;
        }
        Scope scope = SCOPE.get();
        return (scope == null ? NO_TEMPLATE : scope.template).at(pos);
    }

    private static @Nullable BlockState rolledAt(BlockPos pos, BlockPos asker, VariantGroupResolver view,
                                                 long worldSeed, int index) {
        List<VariantState> states = view.statesAt(pos);
        if (states == null || states.isEmpty()) return null;
        Scope scope = SCOPE.get();
        if (scope != null) {
            VariantState known = scope.memo(pos, worldSeed, index);
            if (known != null) return known.state();
            states = scope.prefilter.apply(states);
        }
        if (states.isEmpty()) return Blocks.AIR.defaultBlockState(); // everything filtered away
        // A conditional cell ranked above the asker is rolled with its own
        // gate bypassed.
        VariantState picked = scope != null && anyConditional(states)
                && view.rankOf(pos) > view.rankOf(asker)
                ? ungated(pos, () -> view.resolve(pos, view.lockIdAt(pos), scope.prefilter.apply(view.statesAt(pos)), worldSeed, index))
                : view.resolve(pos, view.lockIdAt(pos), states, worldSeed, index);
        return picked == null ? null : picked.state();
    }

    /**
     * Runs {@code roll} with {@code pos} marked as resolving, so the cell's
     * own eligibility gate is bypassed for the duration.
     */
    private static @Nullable VariantState ungated(BlockPos pos, Supplier<VariantState> roll) {
        Set<BlockPos> resolving = RESOLVING.get();
        boolean added = resolving.add(pos);
        try {
            return roll.get();
        } finally {
            if (added) resolving.remove(pos);
        }
    }

    /** The six neighbour directions, in the deterministic iteration order. */
    public static final Direction[] TOUCHING = {
            Direction.NORTH, Direction.SOUTH, Direction.EAST, Direction.WEST, Direction.UP, Direction.DOWN
    };
}
