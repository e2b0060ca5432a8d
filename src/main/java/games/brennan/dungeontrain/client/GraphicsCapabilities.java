package games.brennan.dungeontrain.client;

import net.neoforged.fml.ModList;

/** What the client's graphics stack has beside the game. */
public final class GraphicsCapabilities {

    private GraphicsCapabilities() {}

    /** True when Distant Horizons is loaded. */
    public static boolean distantHorizonsActive() {
        return ModList.get().isLoaded("distanthorizons");
    }
}
