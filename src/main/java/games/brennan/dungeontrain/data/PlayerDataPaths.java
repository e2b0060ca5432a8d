package games.brennan.dungeontrain.data;

import games.brennan.dungeonbackup.api.Located;

import java.nio.file.Path;

import net.neoforged.fml.loading.FMLPaths;

/**
 * Where per-player data lives outside any one world, so it carries across worlds:
 * {@code <game dir>/dungeontrain/<category>/}. Older builds kept a category in its own
 * top-level folder of the game dir; {@link #locate} still reads a file from there.
 */
public final class PlayerDataPaths {

    /** Root of the mod's per-player data under the game folder. */
    private static final String ROOT = "dungeontrain";

    private PlayerDataPaths() {}

    /** The folder holding one category of per-player data (for example {@code "stats"}). */
    public static Path dir(String category) {
        return FMLPaths.GAMEDIR.get().resolve(ROOT).resolve(category);
    }

    /**
     * One per-player file: written in its category folder, read from the legacy
     * {@code <game dir>/<legacyDirName>/} folder while only that copy exists.
     */
    public static Located locate(String category, String legacyDirName, String fileName) {
        return Located.of(dir(category).resolve(fileName),
                FMLPaths.GAMEDIR.get().resolve(legacyDirName).resolve(fileName));
    }
}
