package games.brennan.dungeontrain.editor;

/** How a cell rolls in a portal room's copies: as the room decides, exactly as the original, or anew. */
public enum VariantCopyRoll {
    DEFAULT, EXACT, VARY;

    public VariantCopyRoll next() {
        return values()[(ordinal() + 1) % values().length];
    }

    public boolean isDefault() {
        return this == DEFAULT;
    }
}
