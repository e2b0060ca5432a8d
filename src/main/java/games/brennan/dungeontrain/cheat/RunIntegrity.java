package games.brennan.dungeontrain.cheat;

import net.minecraft.server.level.ServerPlayer;

/**
 * Per-player run integrity: whether a player's run is marked cheated (Free Play). A cheated run is
 * kept on the player's persistent data, so it survives a relog.
 */
public final class RunIntegrity {

    /** Persistent-data flag set once the player's run is marked cheated. */
    static final String CHEATED_KEY = "dungeontrain_run_cheated";

    private RunIntegrity() {}

    /** Whether {@code player}'s run is marked cheated (Free Play). */
    public static boolean isCheated(ServerPlayer player) {
        return player.getPersistentData().getBoolean(CHEATED_KEY);
    }
}
