package games.brennan.dungeontrain.train;

import java.util.regex.Pattern;

/** Profiles for player heads: which names can be a player's. */
public final class HeadProfiles {

    /** A Minecraft account name: 3 to 16 letters, digits or underscores. */
    private static final Pattern PLAYER_NAME = Pattern.compile("[A-Za-z0-9_]{3,16}");

    private HeadProfiles() {}

    public static boolean isPlayerName(String name) {
        return name != null && PLAYER_NAME.matcher(name).matches();
    }
}
