// Stand-in for Minecraft's NBT StringTag: a text value.
package net.minecraft.nbt;

import java.io.DataOutput;
import java.io.IOException;

public record StringTag(String value) implements Tag {
    public static StringTag valueOf(String value) { return new StringTag(value); }

    @Override public byte getId() { return TAG_STRING; }

    @Override public Tag copy() { return this; }

    @Override public void write(DataOutput out) throws IOException { out.writeUTF(value); }

    @Override public String getAsString() { return value; }

    /**
     * Quotes inside the value are not escaped here, unlike the game's quoting.
     */
    @Override public String toString() { return '"' + value + '"'; }
}
