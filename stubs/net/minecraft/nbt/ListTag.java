// Stand-in for Minecraft's NBT ListTag: an ordered list of tags of one type.
package net.minecraft.nbt;

import java.io.DataOutput;
import java.io.IOException;
import java.util.AbstractList;
import java.util.ArrayList;
import java.util.List;

public final class ListTag extends AbstractList<Tag> implements Tag {
    private final List<Tag> items = new ArrayList<>();

    @Override public Tag get(int i) { return items.get(i); }

    @Override public int size() { return items.size(); }

    @Override public Tag set(int i, Tag tag) { return items.set(i, tag); }

    @Override public void add(int i, Tag tag) { items.add(i, tag); }

    @Override public Tag remove(int i) { return items.remove(i); }

    public byte getElementType() { return items.isEmpty() ? TAG_END : items.get(0).getId(); }

    public ListTag getList(int i) { return i < size() && get(i) instanceof ListTag l ? l : new ListTag(); }

    public CompoundTag getCompound(int i) {
        return i >= 0 && i < items.size() && items.get(i) instanceof CompoundTag c ? c : new CompoundTag();
    }

    public double getDouble(int i) {
        return i >= 0 && i < items.size() && items.get(i) instanceof NumericTag n ? n.value().doubleValue() : 0;
    }

    public String getString(int i) {
        return i >= 0 && i < items.size() && items.get(i) instanceof StringTag s ? s.value() : "";
    }

    @Override public byte getId() { return TAG_LIST; }

    @Override public ListTag copy() {
        ListTag out = new ListTag();
        for (Tag t : items) out.add(t.copy());
        return out;
    }

    @Override public void write(DataOutput out) throws IOException {
        out.writeByte(getElementType());
        out.writeInt(items.size());
        for (Tag t : items) t.write(out);
    }

    @Override public String getAsString() { return toString(); }
}
