package games.brennan.dungeontrain.editor;

import net.minecraft.core.Direction;

/** How many blocks a growing row (a vine, kelp, bamboo) extends, and which way. */
public record VariantGrowth(int length, Direction dir) {
    public static final VariantGrowth NONE = new VariantGrowth(0, Direction.UP);

    /** Length in the low byte, the direction's index above it. */
    public static VariantGrowth fromInt(int packed) {
        return new VariantGrowth(packed & 0xFF, Direction.values()[Math.floorMod(packed >> 8, 6)]);
    }

    public int toInt() {
        return length | dir.ordinal() << 8;
    }

    public VariantGrowth withDir(Direction dir) {
        return new VariantGrowth(length, dir);
    }

    public boolean isDefault() {
        return length == 0;
    }
}
