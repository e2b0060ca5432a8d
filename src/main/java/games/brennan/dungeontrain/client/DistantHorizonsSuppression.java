package games.brennan.dungeontrain.client;

import com.mojang.logging.LogUtils;

import org.slf4j.Logger;

/**
 * Distant Horizons' part in hiding the sunk zone's attic: the chunk filter is bound at start
 * ({@code DistantHorizonsAtticFilter}); on the client there is nothing more to bind.
 */
public final class DistantHorizonsSuppression {

    private static final Logger LOGGER = LogUtils.getLogger();

    private DistantHorizonsSuppression() {}

    public static void register() {
        LOGGER.info("[DungeonTrain] Distant Horizons present: the sunk zone's attic is left out of its distant terrain");
    }
}
