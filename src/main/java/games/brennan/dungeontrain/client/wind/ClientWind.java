package games.brennan.dungeontrain.client.wind;

import games.brennan.dungeontrain.wind.WindDistance;
import games.brennan.dungeontrain.wind.WindProfile;
import games.brennan.dungeontrain.wind.WindSample;
import games.brennan.dungeontrain.wind.WindZones;

import net.minecraft.client.Minecraft;

/**
 * The client's wind: the journey's profile, sampled where the player is. Its start is where the
 * journey sets out, the world spawn the client is told with its level; until a level has told it,
 * the wind is unknown.
 */
final class ClientWind {

    private static final WindProfile PROFILE = WindProfile.DEFAULT;
    /** Start X of the journey's wind, null until known. */
    private static Integer startX;

    private ClientWind() {}

    /** True once the client knows where the wind starts. */
    static boolean known() {
        if (startX == null && Minecraft.getInstance().level != null) {
            startX = Minecraft.getInstance().level.getSharedSpawnPos().getX();
        }
        return startX != null;
    }

    /** True when the wind blows: it is known and its profile has stages. */
    static boolean active() {
        return known() && !PROFILE.stages().isEmpty();
    }

    static WindProfile profile() {
        return PROFILE;
    }

    static int startX() {
        return known() ? startX : 0;
    }

    /** True at or past the start of the journey. */
    static boolean pastStart(double x) {
        return known() && WindDistance.at(PROFILE, x, startX) >= 0.0;
    }

    /** The wind at {@code x} on game tick {@code tick}, scaled by the zone band there. */
    static WindSample sampleAt(double x, long tick) {
        if (!known()) return WindSample.CALM;
        return PROFILE.sample(WindDistance.at(PROFILE, x, startX), tick).scaled(WindZones.bandFactor(x));
    }

    /** Forgets the start; the next level tells it again. */
    static void reset() {
        startX = null;
    }
}
