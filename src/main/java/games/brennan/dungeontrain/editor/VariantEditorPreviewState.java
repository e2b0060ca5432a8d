package games.brennan.dungeontrain.editor;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.core.BlockPos;

/** Which row the editor's preview shows in a cell, pinned by the last row edited there. */
public final class VariantEditorPreviewState {
    private static final Map<String, Integer> PINNED = new ConcurrentHashMap<>();

    private VariantEditorPreviewState() {}

    private static String key(String plotKey, BlockPos pos) {
        return plotKey + "@" + pos.getX() + "," + pos.getY() + "," + pos.getZ();
    }

    public static void setPinned(String plotKey, BlockPos pos, int row) {
        PINNED.put(key(plotKey, pos), row);
    }

    public static void clearPinned(String plotKey, BlockPos pos) {
        PINNED.remove(key(plotKey, pos));
    }

    /** The pinned row, or -1. */
    public static int pinned(String plotKey, BlockPos pos) {
        return PINNED.getOrDefault(key(plotKey, pos), -1);
    }
}
