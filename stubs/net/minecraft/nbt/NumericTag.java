// Stand-in for Minecraft's NBT numeric tags: a byte, int, long or double value.
package net.minecraft.nbt;

import java.io.DataOutput;
import java.io.IOException;

public final class NumericTag implements Tag {
    private final byte id;
    private final Number value;

    NumericTag(byte id, Number value) {
        this.id = id;
        this.value = value;
    }

    public Number value() { return value; }

    @Override public byte getId() { return id; }

    @Override public Tag copy() { return this; }

    @Override public void write(DataOutput out) throws IOException {
        switch (id) {
            case TAG_BYTE -> out.writeByte(value.byteValue());
            case TAG_SHORT -> out.writeShort(value.shortValue());
            case TAG_INT -> out.writeInt(value.intValue());
            case TAG_LONG -> out.writeLong(value.longValue());
            case TAG_FLOAT -> out.writeFloat(value.floatValue());
            default -> out.writeDouble(value.doubleValue());
        }
    }

    @Override public String getAsString() { return value.toString(); }

    @Override public boolean equals(Object o) { return o instanceof NumericTag n && n.id == id && n.value.equals(value); }

    @Override public int hashCode() { return 31 * id + value.hashCode(); }

    /**
     * Shorts and floats get no suffix here, while the game's text form marks them with s and f.
     */
    @Override public String toString() { return value + switch (id) { case TAG_BYTE -> "b"; case TAG_LONG -> "L"; case TAG_DOUBLE -> "d"; default -> ""; }; }
}
