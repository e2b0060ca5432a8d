// Stand-in for FML's FMLPaths: the game folder and the folders under it.
package net.neoforged.fml.loading;

import java.nio.file.Path;

public enum FMLPaths {
    GAMEDIR(""),
    CONFIGDIR("config");

    private final String relative;
    private static Path gameDir = Path.of("").toAbsolutePath();

    FMLPaths(String relative) {
        this.relative = relative;
    }

    /** Sets the game folder, as the launcher does before the loader runs. */
    public static void loadAbsolutePaths(Path game) {
        gameDir = game.toAbsolutePath();
    }

    public Path get() {
        return relative.isEmpty() ? gameDir : gameDir.resolve(relative);
    }
}
