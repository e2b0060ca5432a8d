package games.brennan.dungeontrain.editor;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import net.minecraft.core.Direction;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.block.Rotation;
import net.minecraft.world.level.block.state.BlockState;

import org.jetbrains.annotations.Nullable;

/**
 * One condition line of a variant block.
 *
 * <p>A line has one target — a set of sides ({@link #sideMask}) or a lock
 * group ({@link #groupId}) — and a list of accepted values
 * ({@link #blocks}). Values are block ids or the mod's kinds:
 * {@code dungeontrain:solid}, {@code dungeontrain:empty} and
 * {@code dungeontrain:any_block}. {@link #all} marks a multi-side target
 * whose sides are joined with {@code &} rather than {@code +}, and
 * {@link #negate} inverts the line.</p>
 *
 * <p>Invariants after construction: a group target has no sides, a direct
 * target with no sides gets all six, and {@link #all} is off for a group or
 * single-side target.</p>
 *
 * <h3>Serialisation (see {@link #id()} and {@link #parse})</h3>
 *
 * <pre>  down+north=minecraft:stone        any of the listed sides
 *  down&amp;north=minecraft:stone        all of the listed sides
 *  group3=minecraft:stone            lock group 3
 *  !down=dungeontrain:solid          negated line
 *  down=dungeontrain:any_block,dungeontrain:empty   several values</pre>
 */
public record VariantCondition(
    int sideMask,
    int groupId,
    List<ResourceLocation> blocks,
    boolean all,
    boolean negate
) {

    /** The side a line gets when none is given. */
    public static final Direction DEFAULT_DIRECTION = Direction.DOWN;
    /** Every side. */
    public static final int ALL_SIDES = 0b111111;

    public static final VariantCondition NONE =
        new VariantCondition(bit(DEFAULT_DIRECTION), 0, List.of());

    /** Most values one line holds. */
    public static final int MAX_VALUES = 12;

    private static final ResourceLocation AIR_ID = ResourceLocation.withDefaultNamespace("air");
    /** Kind: air, or the empty placeholder block. */
    public static final ResourceLocation EMPTY_ID =
        ResourceLocation.fromNamespaceAndPath("dungeontrain", "empty");
    /** Kind: a block whose {@link BlockState#isSolid()} holds. */
    public static final ResourceLocation SOLID_ID =
        ResourceLocation.fromNamespaceAndPath("dungeontrain", "solid");
    /** Kind: any block other than air. */
    public static final ResourceLocation ANY_ID =
        ResourceLocation.fromNamespaceAndPath("dungeontrain", "any_block");
    /** The kind values. */
    public static final List<ResourceLocation> KINDS =
        List.of(SOLID_ID, EMPTY_ID, ANY_ID);

    /** Stored-target prefix marking a lock-group target. */
    private static final String GROUP_PREFIX = "group";
    /** The inversion prefix on a serialised target. */
    private static final String NOT_PREFIX = "!";

    public VariantCondition {
        if (groupId < 0) groupId = 0;
        sideMask &= ALL_SIDES;
        if (groupId > 0) sideMask = 0; // group targets carry no sides
        else if (sideMask == 0) sideMask = ALL_SIDES;
        blocks = blocks == null ? List.of() : List.copyOf(blocks);
        if (groupId > 0 || Integer.bitCount(sideMask) < 2) all = false;
    }

    /** Any-of test; the line never negated. */
    public VariantCondition(int sideMask, int groupId, List<ResourceLocation> blocks) {
        this(sideMask, groupId, blocks, false, false);
    }

    /** A non-negated line. */
    public VariantCondition(int sideMask, int groupId, List<ResourceLocation> blocks, boolean all) {
        this(sideMask, groupId, blocks, all, false);
    }

    public VariantCondition withNegate(boolean not) {
        return not == negate ? this : new VariantCondition(sideMask, groupId, blocks, all, not);
    }

    public VariantCondition withAll(boolean every) {
        return new VariantCondition(sideMask, groupId, blocks, every, negate);
    }

    /** Bitmask bit for a direction (in the DOWN-based 3-D index order). */
    public static int bit(Direction d) {
        return 1 << d.get3DDataValue();
    }

    /** A line with nothing in its list carries no condition. */
    public boolean isDefault() {
        return blocks.isEmpty();
    }

    public boolean isGroupTarget() {
        return groupId > 0;
    }

    public boolean hasSide(Direction d) {
        return (sideMask & bit(d)) != 0;
    }

    /** The faces in the test, in down/up/north/south/west/east order. */
    public List<Direction> sides() {
        List<Direction> out = new ArrayList<>(6);
        for (Direction d : Direction.values()) {
            if (hasSide(d)) out.add(d);
        }
        return out;
    }

    /**
     * Whether {@code value} satisfies the list: its id is listed, or a kind
     * entry fits — {@code empty} for air, {@code any_block} for any other
     * block, {@code solid} for a solid one. A null state counts as air.
     */
    public boolean matches(@Nullable BlockState value) {
        ResourceLocation id = idOf(value);
        if (blocks.contains(id)) return true;
        boolean empty = id.equals(AIR_ID);
        if (empty) return blocks.contains(EMPTY_ID);
        if (blocks.contains(ANY_ID)) return true;
        return blocks.contains(SOLID_ID) && value.isSolid();
    }

    /** Whether a direct (non-group) line holds any kind value. */
    public boolean isKindMode() {
        if (isGroupTarget()) return false;
        for (ResourceLocation id : blocks) {
            if (isKind(id)) return true;
        }
        return false;
    }

    /**
     * The same line switched to kind mode: block entries drop and the list
     * keeps only its kinds, falling back to {@code dungeontrain:solid} when
     * there are none. A group line becomes a direct line on the default
     * side.
     */
    public VariantCondition toKindMode() {
        List<ResourceLocation> kinds = new ArrayList<>(KINDS.size());
        for (ResourceLocation id : blocks) {
            if (isKind(id)) kinds.add(id);
        }
        if (kinds.isEmpty()) kinds.add(SOLID_ID);
        return new VariantCondition(isGroupTarget() ? bit(DEFAULT_DIRECTION) : sideMask,
            0, kinds, all, negate);
    }

    /** The same line with its kind entries removed. */
    public VariantCondition withoutKinds() {
        List<ResourceLocation> kept = blockValues();
        return kept.size() == blocks.size() ? this
            : new VariantCondition(sideMask, groupId, kept, all, negate);
    }

    public static boolean isKind(ResourceLocation id) {
        return KINDS.contains(id);
    }

    /** The values in the list that are not kinds. */
    public List<ResourceLocation> blockValues() {
        List<ResourceLocation> out = new ArrayList<>(blocks.size());
        for (ResourceLocation id : blocks) {
            if (!isKind(id)) out.add(id);
        }
        return out;
    }

    /** Registry id of a state ({@code AIR_ID} for null or the empty placeholder). */
    public static ResourceLocation idOf(@Nullable BlockState state) {
        return state == null || CarriageVariantBlocks.isEmptyPlaceholder(state)
            ? AIR_ID : BuiltInRegistries.BLOCK.getKey(state.getBlock());
    }

    /** The value a held block stamps: air for an empty hand. */
    public static ResourceLocation valueFor(@Nullable BlockState held) {
        return held == null ? AIR_ID : idOf(held);
    }

    /** The line moved onto a single side, back to a direct target. */
    public VariantCondition withDirection(Direction dir) {
        return new VariantCondition(bit(dir), 0, blocks, false, negate);
    }

    public VariantCondition withSides(int mask) {
        return new VariantCondition(mask, 0, blocks, all, negate);
    }

    /** Toggles one face; a group line moves to that face instead. */
    public VariantCondition toggleSide(Direction dir) {
        return isGroupTarget() ? withDirection(dir)
            : withSides(sideMask ^ bit(dir));
    }

    /**
     * Toggles every face except {@code keep}, which stays as it is. A group
     * line moves to {@code keep} instead.
     */
    public VariantCondition toggleOtherSides(Direction keep) {
        if (isGroupTarget()) return withDirection(keep);
        return withSides(sideMask ^ (ALL_SIDES & ~bit(keep)));
    }

    public VariantCondition withGroup(int lockId) {
        return new VariantCondition(0, lockId, blocks, false, negate);
    }

    public VariantCondition withValueAdded(ResourceLocation id) {
        if (id == null || blocks.contains(id) || blocks.size() >= MAX_VALUES) return this;
        List<ResourceLocation> out = new ArrayList<>(blocks);
        out.add(id);
        return new VariantCondition(sideMask, groupId, out, all, negate);
    }

    public VariantCondition withValueRemoved(int index) {
        if (index < 0 || index >= blocks.size()) return this;
        List<ResourceLocation> out = new ArrayList<>(blocks);
        out.remove(index);
        return new VariantCondition(sideMask, groupId, out, all, negate);
    }

    public VariantCondition withValueToggled(ResourceLocation id) {
        int at = blocks.indexOf(id);
        return at >= 0 ? withValueRemoved(at) : withValueAdded(id);
    }

    /**
     * Turns a direct condition's sides with the block's rotation. Empty
     * lines and group lines are returned unchanged.
     */
    public VariantCondition rotated(Rotation rotation) {
        if (isDefault() || isGroupTarget() || rotation == Rotation.NONE) return this;
        int out = 0;
        for (Direction d : sides()) out |= bit(rotation.rotate(d));
        return new VariantCondition(out, 0, blocks, all, negate);
    }

    /**
     * Mirrors a direct condition's sides along the flipped axes. Empty lines
     * and group lines are returned unchanged.
     */
    public VariantCondition reflected(boolean flipX, boolean flipY, boolean flipZ) {
        if (isDefault() || isGroupTarget()) return this;
        int out = 0;
        for (Direction d : sides()) {
            boolean flip = switch (d.getAxis()) {
                case X -> flipX;
                case Y -> flipY;
                case Z -> flipZ;
            };
            out |= bit(flip ? d.getOpposite() : d);
        }
        return out == sideMask ? this
            : new VariantCondition(out, 0, blocks, all, negate);
    }

    // --- display labels ------------------------------------------------------------------

    /** Compact target badge: {@code D}, {@code D&N}, {@code NS}, {@code *}, {@code G3}, {@code ¬G3}. */
    public String targetLabel() {
        String not = negate ? "¬" : "";
        if (isGroupTarget()) return not + "G" + groupId;
        if (sideMask == ALL_SIDES) return not + "*";
        StringBuilder sb = new StringBuilder(not);
        for (Direction d : sides()) {
            if (all && sb.length() > not.length()) sb.append('&');
            sb.append(letter(d));
        }
        return sb.toString();
    }

    public static String letter(Direction d) {
        return switch (d) {
            case NORTH -> "N";
            case SOUTH -> "S";
            case EAST  -> "E";
            case WEST  -> "W";
            case UP    -> "U";
            case DOWN  -> "D";
        };
    }

    /** The target as stored: {@code group3}, or names joined by '+' (any) / '&' (all). */
    public String targetToken() {
        if (isGroupTarget()) return GROUP_PREFIX + groupId;
        StringBuilder sb = new StringBuilder();
        for (Direction d : sides()) {
            if (sb.length() > 0) sb.append(all ? '&' : '+');
            sb.append(d.getSerializedName());
        }
        return sb.toString();
    }

    /** The stored key: {@code "down=minecraft:stone"}, {@code "!group3=minecraft:stone"}, ... */
    public String id() {
        StringBuilder sb = new StringBuilder(negate ? NOT_PREFIX : "").append(targetToken()).append('=');
        for (int i = 0; i < blocks.size(); i++) {
            if (i > 0) sb.append(',');
            sb.append(blocks.get(i));
        }
        return sb.toString();
    }

    /** Inverse of {@link #id()}; unrecognised tokens come back as {@link #NONE}. */
    public static VariantCondition parse(@Nullable String token) {
        if (token == null) return NONE;
        String raw = token.trim();
        boolean not = raw.startsWith(NOT_PREFIX);
        if (not) raw = raw.substring(NOT_PREFIX.length()).trim();
        int eq = raw.indexOf('=');
        String target = (eq < 0 ? raw : raw.substring(0, eq)).toLowerCase(Locale.ROOT);
        VariantCondition base = parseTarget(target);
        if (base == null) return NONE;
        base = base.withNegate(not);
        if (eq < 0) return base;
        VariantCondition out = base;
        for (String part : raw.substring(eq + 1).split(",")) {
            if (part.isBlank()) continue;
            ResourceLocation id = ResourceLocation.tryParse(part.trim());
            if (id != null && isKnownValue(id)) out = out.withValueAdded(id);
        }
        return out;
    }

    /** A value the parse accepts: a mod kind, or a registered block. */
    public static boolean isKnownValue(ResourceLocation id) {
        return isKind(id) || BuiltInRegistries.BLOCK.containsKey(id);
    }

    /** Parses a stored target; {@code null} when it isn't one. */
    @Nullable
    public static VariantCondition parseTarget(String target) {
        if (target.startsWith(GROUP_PREFIX)) {
            try {
                int id = Integer.parseInt(target.substring(GROUP_PREFIX.length()));
                return id > 0 ? new VariantCondition(0, id, List.of()) : null;
            } catch (NumberFormatException e) {
                return null;
            }
        }
        boolean every = target.contains("&");
        int mask = 0;
        for (String name : target.split("[+&]")) {
            Direction d = Direction.byName(name.trim());
            if (d == null) return null;
            mask |= bit(d);
        }
        return mask == 0 ? null : new VariantCondition(mask, 0, List.of(), every);
    }
}
