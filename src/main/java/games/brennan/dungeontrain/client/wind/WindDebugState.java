package games.brennan.dungeontrain.client.wind;

import games.brennan.dungeontrain.wind.TrainExposure;
import games.brennan.dungeontrain.wind.WindProfile;
import games.brennan.dungeontrain.wind.WindSample;

import java.util.Arrays;

import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.InputEvent;

import org.lwjgl.glfw.GLFW;

/**
 * What the wind debug HUD shows: the last tick's wind frame (or why there is none) and the last
 * ten seconds of it. F3+8 shows and hides the HUD.
 */
@EventBusSubscriber(modid = "dungeontrain", value = Dist.CLIENT)
public final class WindDebugState {

    /** One client tick of the wind loop. */
    public record Frame(long tick, double d, int startX, WindProfile.Stage stage, WindSample now, WindSample ahead,
                        int leadTicks, boolean overTrain, TrainExposure.Result exposure, String skip,
                        boolean onGround, boolean sneaking, double applied, double wouldBe,
                        double velX, double velZ, boolean windyHook, float windyStrength) {}

    /** Ticks of history kept: ten seconds. */
    static final int HISTORY = 200;

    private static boolean visible;
    private static boolean f3Down;
    private static Frame frame;
    private static String idleReason = "no wind yet";
    /** Wind now, wind shown and push applied, oldest first. */
    private static final double[][] HIST = new double[3][HISTORY];
    private static int size;

    private WindDebugState() {}

    /** F3+8 toggles the HUD; F3 is tracked from its own presses and releases. */
    @SubscribeEvent
    public static void onKey(InputEvent.Key event) {
        if (event.getKey() == GLFW.GLFW_KEY_F3) {
            f3Down = event.getAction() != GLFW.GLFW_RELEASE;
        } else if (f3Down && event.getKey() == GLFW.GLFW_KEY_8 && event.getAction() == GLFW.GLFW_PRESS) {
            visible = !visible;
        }
    }

    static boolean visible() { return visible; }

    static Frame frame() { return frame; }

    static String idleReason() { return idleReason; }

    /** The three series, each up to {@link #HISTORY} samples, newest last. */
    static double[][] history() {
        return new double[][] {Arrays.copyOf(HIST[0], size), Arrays.copyOf(HIST[1], size), Arrays.copyOf(HIST[2], size)};
    }

    /** No wind loop this tick, for {@code reason}. */
    static void clear(String reason) {
        frame = null;
        idleReason = reason;
    }

    static void record(Frame f) {
        frame = f;
        double[] values = {f.now().strength(), f.ahead().strength(), f.applied()};
        for (int s = 0; s < 3; s++) {
            if (size == HISTORY) System.arraycopy(HIST[s], 1, HIST[s], 0, HISTORY - 1);
            HIST[s][Math.min(size, HISTORY - 1)] = values[s];
        }
        size = Math.min(HISTORY, size + 1);
    }

    static void reset() {
        frame = null;
        idleReason = "no wind yet";
        size = 0;
    }
}
