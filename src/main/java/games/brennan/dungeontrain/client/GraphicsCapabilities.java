package games.brennan.dungeontrain.client;

import net.neoforged.fml.ModList;

/** What the client's graphics stack has beside the game, and what it can do. */
public final class GraphicsCapabilities {

    private GraphicsCapabilities() {}

    /** True when Distant Horizons is loaded. */
    public static boolean distantHorizonsActive() {
        return ModList.get().isLoaded("distanthorizons");
    }

    /** True when a shader-pack loader (Iris or Oculus) is present. */
    public static boolean shaderPackActive() {
        return ModList.get().isLoaded("iris") || ModList.get().isLoaded("oculus");
    }
}
