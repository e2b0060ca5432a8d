// Stand-in for Minecraft's DoubleTag: a double in NBT.
package net.minecraft.nbt;

public final class DoubleTag {
    private DoubleTag() {}

    public static NumericTag valueOf(double v) { return new NumericTag(Tag.TAG_DOUBLE, v); }
}
