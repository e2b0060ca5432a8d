package games.brennan.dungeontrain.editor;

import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.state.BlockState;

import org.jetbrains.annotations.Nullable;

/**
 * The pure state-changing transforms the per-block condition editor
 * drives (modes, groups, sides, blocks), with no Screen/widget
 * dependencies so they can be tested headless. The caller applies a
 * returned {@link Result}.
 *
 * <p>Token protocol for {@link #setTarget}: {@code mode:touching} /
 * {@code mode:kind} switch modes; {@code group-} / {@code group+}
 * step through the group targets; {@code not:on|off} / {@code match:any|all}
 * set the flags; {@code toggle:<side>} / {@code others:<side>} toggle a
 * touching side; any other token is parsed as a side target.
 */
public final class VariantConditionEdits {

    private VariantConditionEdits() {}

    public static final String GROUP_NEXT = "group+";
    public static final String GROUP_PREV = "group-";
    public static final String TOGGLE_PREFIX = "toggle:";
    /** {@code others:<side>} — toggle the sides other than the named one. */
    public static final String OTHERS_PREFIX = "others:";
    public static final String MATCH_PREFIX = "match:";
    public static final String NOT_PREFIX = "not:";
    public static final String MODE_TOUCHING = "mode:touching";
    public static final String MODE_KIND = "mode:kind";

    /**
     * Outcome of a pure transform: either a replacement condition to persist,
     * or a translate key naming why nothing was done (null when the action is
     * a silent no-op).
     */
    public record Result(@Nullable VariantCondition condition, @Nullable String refusalKey) {
        static Result ok(VariantCondition c) { return new Result(c, null); }
        static Result refused(String key) { return new Result(null, key); }
    }

    /**
     * A mode, flag, side or group-link change. Unknown tokens are a no-op;
     * having no other group to target carries a refusal key.
     */
    public static Result setTarget(VariantCondition current, String token, Set<Integer> lockIdsInUse, int ownLockId) {
        return setTarget(current, token, lockIdsInUse, ownLockId, 0);
    }

    /**
     * As {@link #setTarget(VariantCondition, String, Set, int)}; {@code variantSides}
     * (the block's touching-side mask, 0 when unknown) seeds the sides when a
     * group target switches to touching mode, falling back to
     * {@link VariantCondition#DEFAULT_DIRECTION}.
     */
    public static Result setTarget(VariantCondition current, String token, Set<Integer> lockIdsInUse, int ownLockId,
                                   int variantSides) {
        if (MODE_KIND.equals(token)) return Result.ok(current.toKindMode());
        if (MODE_TOUCHING.equals(token)) {
            VariantCondition plain = current.withoutKinds();
            if (!plain.isGroupTarget()) return Result.ok(plain);
            // Leaving a group target has no sides to keep, so the block's touching-side mask is
            // used, or the default direction when that mask is 0.
            return Result.ok(variantSides != 0 ? plain.withSides(variantSides)
                    : plain.withDirection(VariantCondition.DEFAULT_DIRECTION));
        }
        if (GROUP_NEXT.equals(token) || GROUP_PREV.equals(token)) {
            // The own group and ungrouped (0) are never targets.
            TreeSet<Integer> groups = new TreeSet<>(lockIdsInUse);
            groups.remove(ownLockId);
            groups.remove(0);
            if (groups.isEmpty()) {
                return Result.refused("chat.dungeontrain.editor_bar.variant_menu.condition_no_groups");
            }
            boolean next = GROUP_NEXT.equals(token);
            Integer step = current.isGroupTarget()
                    ? (next ? groups.higher(current.groupId()) : groups.lower(current.groupId())) : null;
            // Wraps at the ends: with other groups {2, 5, 9}, group+ from 9 finds no higher id and
            // lands on 2, and group- from 2 lands on 9. A condition that is not yet a group target
            // starts at the first group for group+ and the last for group-.
            if (step == null) step = next ? groups.first() : groups.last(); // wrap around at the ends
            return Result.ok(current.withoutKinds().withGroup(step));
        }
        if (token.startsWith(NOT_PREFIX)) {
            return Result.ok(current.withNegate("on".equals(token.substring(NOT_PREFIX.length()))));
        }
        if (token.startsWith(MATCH_PREFIX)) {
            // The match flag is silently refused for group targets. The not flag above applies in
            // both modes.
            if (current.isGroupTarget()) return Result.refused(null);
            return Result.ok(current.withAll("all".equals(token.substring(MATCH_PREFIX.length()))));
        }
        if (token.startsWith(TOGGLE_PREFIX) || token.startsWith(OTHERS_PREFIX)) {
            boolean others = token.startsWith(OTHERS_PREFIX);
            // Direction.byName yields null for a name that is not a direction, which becomes a
            // silent refusal.
            Direction side = Direction.byName(token.substring(others ? OTHERS_PREFIX.length() : TOGGLE_PREFIX.length()));
            if (side == null) return Result.refused(null);
            return Result.ok(others ? current.toggleOtherSides(side) : current.toggleSide(side));
        }
        VariantCondition parsed = VariantCondition.parseTarget(token);
        // Only the parsed side mask is taken; every other field of the current condition is kept.
        // A token that parses as a group target is refused here, because groups are reached only
        // through group+ and group-.
        if (parsed != null && !parsed.isGroupTarget()) return Result.ok(current.withSides(parsed.sideMask()));
        return Result.refused(null); // unparseable, or a group target
    }

    /**
     * Toggles one value's membership in the condition's value list. Refuses
     * (with a toast key) when the toggle changes nothing because the list is
     * full, and silently when it would take a kind-mode condition out of
     * kind mode.
     */
    public static Result toggleValue(VariantCondition current, String rawId) {
        ResourceLocation id = ResourceLocation.tryParse(rawId);
        if (id == null || !VariantCondition.isKnownValue(id)) return Result.refused(null);
        VariantCondition next = current.withValueToggled(id);
        // The list is full only when the instance that comes back is the same one, so this check
        // compares by identity.
        if (next == current) return Result.refused("chat.dungeontrain.editor_bar.variant_menu.condition_full");
        // This runs after the full check, so a full list reports full even when kind mode would
        // also be lost.
        if (current.isKindMode() && !next.isKindMode()) return Result.refused(null);
        return Result.ok(next);
    }

    /**
     * Every distinct value of a group's states. Group refs carry no state
     * and contribute nothing; entry order follows the states.
     */
    public static List<ResourceLocation> groupValues(@Nullable List<VariantState> groupStates) {
        LinkedHashSet<ResourceLocation> out = new LinkedHashSet<>();
        if (groupStates != null) {
            for (VariantState s : groupStates) {
                if (s.isGroupRef()) continue;
                out.add(VariantCondition.idOf(s.state()));
            }
        }
        return List.copyOf(out);
    }

    /**
     * Adds the held item's value: a block item adds its block, a liquid
     * bucket adds its liquid's source block, an empty hand adds the value
     * for no state. Refuses other items, duplicates and a full list.
     */
    public static Result addHeld(VariantCondition current, ItemStack held) {
        BlockState state;
        if (held.isEmpty()) {
            // A null state stands for an empty hand and maps to the value for no state.
            state = null;
        } else if (held.getItem() instanceof BlockItem blockItem) {
            state = blockItem.getBlock().defaultBlockState();
        } else {
            state = VariantLiquids.sourceStateFrom(held);
            if (state == null) return Result.refused("chat.dungeontrain.editor_bar.variant_menu.condition_hold_block");
        }
        ResourceLocation id = VariantCondition.valueFor(state);
        // Duplicates are checked before the size limit, so adding a value that is already in a
        // full list reports a duplicate, not a full list.
        if (current.blocks().contains(id)) return Result.refused("chat.dungeontrain.editor_bar.variant_menu.condition_duplicate");
        if (current.blocks().size() >= VariantCondition.MAX_VALUES) {
            return Result.refused("chat.dungeontrain.editor_bar.variant_menu.condition_full");
        }
        return Result.ok(current.withValueAdded(id));
    }

    /**
     * The mask of touching sides around {@code localPos} that hold a
     * variant cell.
     */
    public static int variantSides(BlockVariantPlot plot, BlockPos localPos) {
        int mask = 0;
        for (Direction d : VariantConditions.TOUCHING) {
            // A null from statesAt means no variant cell on that side.
            if (plot.statesAt(localPos.relative(d)) != null) mask |= VariantCondition.bit(d);
        }
        return mask;
    }

    /**
     * Every distinct value of the variant cells touching {@code localPos}.
     * Entry order follows the sides, so it is deterministic.
     */
    public static List<ResourceLocation> neighbourValues(BlockVariantPlot plot, BlockPos localPos) {
        LinkedHashSet<ResourceLocation> out = new LinkedHashSet<>();
        for (Direction d : VariantConditions.TOUCHING) {
            // groupValues accepts the null of a side with no variant cell and adds nothing for it.
            out.addAll(groupValues(plot.statesAt(localPos.relative(d))));
        }
        return List.copyOf(out);
    }

    /**
     * Replaces a default condition's single default side with the variant's
     * touching sides. Group targets, non-default conditions, a changed side
     * mask and an empty {@code variantSides} are left as they are.
     */
    public static VariantCondition withDefaultSides(VariantCondition current, int variantSides) {
        if (current.isGroupTarget() || !current.isDefault() || variantSides == 0) return current;
        // Only an untouched mask of exactly the default side's bit is replaced. A default
        // condition whose side was changed keeps its mask.
        if (current.sideMask() != VariantCondition.bit(VariantCondition.DEFAULT_DIRECTION)) return current;
        return current.withSides(variantSides);
    }

    /**
     * Whether a condition still targets something: touching conditions
     * always do, a group target only while its group is in use and is not
     * the block's own group.
     */
    public static boolean isLive(VariantCondition c, Set<Integer> lockIdsInUse, int ownLockId) {
        // The block's own group never counts as live, even when it is in use.
        return !c.isGroupTarget() || (c.groupId() != ownLockId && lockIdsInUse.contains(c.groupId()));
    }
}
