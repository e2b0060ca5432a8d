package games.brennan.dungeontrain.editor;

import javax.annotation.Nullable;

import net.minecraft.resources.ResourceLocation;

/** The artwork of a painting row; {@link #NONE} leaves it to chance. */
public record VariantPainting(String id) {
    public static final VariantPainting NONE = new VariantPainting("");

    public boolean isDefault() {
        return id.isEmpty();
    }

    /** An artwork id, or "" for the default; null when the text is no id. */
    @Nullable
    public static VariantPainting parse(String text) {
        if (text == null || text.isEmpty()) return NONE;
        ResourceLocation id = ResourceLocation.tryParse(text);
        return id == null ? null : new VariantPainting(id.toString());
    }
}
