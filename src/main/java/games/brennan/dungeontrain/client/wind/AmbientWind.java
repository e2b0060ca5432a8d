package games.brennan.dungeontrain.client.wind;

import games.brennan.dungeontrain.wind.WindSample;

import net.minecraft.client.multiplayer.ClientLevel;

/**
 * The whole-screen ambient wind: the visual wind it shows (through the shader pack when one is
 * active) and where it is sheltered. The overlay itself is drawn with GL, which is not here.
 */
public final class AmbientWind {

    /** Blocks per tick a drifting particle is carried per unit of shown push. */
    private static final double DRIFT_PER_PUSH = 20.0;

    private static WindSample shown = WindSample.CALM;
    private static boolean shaderPack;

    private AmbientWind() {}

    /** Shows {@code visual} this frame. */
    static void set(WindSample visual, boolean shaderPackActive) {
        shown = visual;
        shaderPack = shaderPackActive;
    }

    /** The velocity, x then z, that the shown wind carries a light particle at. */
    public static double driftX() {
        return shown.dirX() * shown.strength() * DRIFT_PER_PUSH;
    }

    public static double driftZ() {
        return shown.dirZ() * shown.strength() * DRIFT_PER_PUSH;
    }

    /** Lets the overlay fade to still air. */
    static void release() {
        shown = WindSample.CALM;
    }

    static void reset() {
        release();
        shaderPack = false;
    }

    /** True where the ambient wind does not reach. */
    static boolean sheltered(ClientLevel level, double x, double y, double z) {
        return WindVisualShelter.sheltered(level, x, y, z);
    }
}
