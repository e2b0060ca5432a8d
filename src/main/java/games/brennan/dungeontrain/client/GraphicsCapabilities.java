package games.brennan.dungeontrain.client;

import net.neoforged.fml.ModList;

/** What the client's graphics can do. */
public final class GraphicsCapabilities {

    private GraphicsCapabilities() {}

    /** True when a shader-pack loader (Iris or Oculus) is present. */
    public static boolean shaderPackActive() {
        return ModList.get().isLoaded("iris") || ModList.get().isLoaded("oculus");
    }
}
