package games.brennan.dungeontrain.client.live;

import java.util.Set;

/** The death screens, known by class name, during which a streamer's camera is held after death. */
public final class LivePostMortem {

    /** The game's death screen; other mods' death screens may join by name. */
    static final Set<String> DEATH_SCREENS = Set.of("net.minecraft.client.gui.screens.DeathScreen");

    private LivePostMortem() {}

    public static boolean isDeathScreen(String screenClassName) {
        return DEATH_SCREENS.contains(screenClassName);
    }
}
