package games.brennan.dungeontrain.editor;

/** Where a cell's variants apply: in the room and its copies, only in the copies, or only outside them. */
public enum VariantCopyScope {
    BOTH, COPIES, NOT_COPIES;

    public VariantCopyScope next() {
        return values()[(ordinal() + 1) % values().length];
    }

    public boolean isDefault() {
        return this == BOTH;
    }
}
