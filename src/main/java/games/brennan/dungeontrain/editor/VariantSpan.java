package games.brennan.dungeontrain.editor;

/**
 * How a multi-block cell fills its footprint: one block or both (or either at random), which one when only
 * one is placed, and whether both get the same roll.
 */
public record VariantSpan(Count count, Position position, Fill fill) {
    public static final VariantSpan DEFAULT = new VariantSpan(Count.TWO, Position.FIRST, Fill.SAME);

    public enum Count { ONE, TWO, RANDOM }

    public enum Position { FIRST, SECOND, RANDOM }

    public enum Fill { SAME, RANDOM }

    public static VariantSpan fromByte(int b) {
        int c = b & 3, p = (b >> 2) & 3, f = (b >> 4) & 1;
        if (c > 2 || p > 2) return DEFAULT;
        return new VariantSpan(Count.values()[c], Position.values()[p], Fill.values()[f]);
    }

    public int toByte() {
        return count.ordinal() | position.ordinal() << 2 | fill.ordinal() << 4;
    }

    public boolean isDefault() {
        return equals(DEFAULT);
    }

    /** A position is chosen only when a single block may be placed. */
    public boolean usesPosition() {
        return count != Count.TWO;
    }

    /** A fill is chosen only when both blocks may be placed. */
    public boolean usesFill() {
        return count != Count.ONE;
    }
}
