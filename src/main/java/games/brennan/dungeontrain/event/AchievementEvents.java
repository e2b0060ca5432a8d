package games.brennan.dungeontrain.event;

import games.brennan.dungeontrain.player.PlayerRunState;

/** The figures the mod's achievements count a run by. */
public final class AchievementEvents {

    private AchievementEvents() {}

    /** The whole metres the train carried the player this run. */
    public static int effectiveTravelled(PlayerRunState state) {
        return (int) Math.floor(state.travelled());
    }
}
