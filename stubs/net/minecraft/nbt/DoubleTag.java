// Stand-in for Minecraft's NBT DoubleTag: makes a double value as a numeric tag.
package net.minecraft.nbt;

public final class DoubleTag {
    private DoubleTag() {}

    public static NumericTag valueOf(double value) { return new NumericTag(Tag.TAG_DOUBLE, value); }
}
