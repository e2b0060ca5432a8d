/*
 * Checks the pure wind-feel math with hand-worked numbers: how strength maps to a felt target, the
 * calm fade, the asymmetric easing, the split into the train's frame, and how much each screen
 * edge shows.
 */
package games.brennan.dungeontrain.client.wind;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

class WindFeelMathTest {

    private static final double EPS = 1e-9;

    @Test
    void feltTargetIsSquareRootShapedBetweenFloorAndFull() {
        // At the calm floor the target is exactly 0, and NaN also yields 0 instead of propagating.
        assertEquals(0, WindFeelMath.feltTarget(WindFeelMath.CALM_FLOOR));
        assertEquals(0, WindFeelMath.feltTarget(Double.NaN));
        // A quarter of the way from floor to full gives 0.5, the square root of 1/4.
        double quarter = WindFeelMath.CALM_FLOOR + (WindFeelMath.FELT_FULL - WindFeelMath.CALM_FLOOR) / 4;
        assertEquals(0.5, WindFeelMath.feltTarget(quarter), EPS);
        assertEquals(1, WindFeelMath.feltTarget(1.0));
    }

    @Test
    void calmFadeIsSmoothstepBetweenFloorAndFadeFull() {
        assertEquals(0, WindFeelMath.calmFade(0));
        double mid = (WindFeelMath.CALM_FLOOR + WindFeelMath.FADE_FULL) / 2;
        // Halfway between floor and fade-full gives 0.5, the midpoint of a smoothstep.
        assertEquals(0.5, WindFeelMath.calmFade(mid), EPS);
        assertEquals(1, WindFeelMath.calmFade(1.0));
    }

    @Test
    void easeFeltRisesFastFallsSlowAndSnapsToZero() {
        // Rising from 0 toward 1 covers 40% of the gap in one step. Falling from 1 toward 0 keeps
        // 92%, so it drops only 8%.
        assertEquals(0.4, WindFeelMath.easeFelt(0, 1), EPS);
        assertEquals(0.92, WindFeelMath.easeFelt(1, 0), EPS);
        // 1e-4 falling toward 0 would keep 0.92e-4, but it snaps to exactly 0.
        assertEquals(0, WindFeelMath.easeFelt(1.0e-4, 0));
    }

    @Test
    void lateralAndFacingSplitWindIntoTrainFrame() {
        // yaw 0 faces +Z; its right-hand side is -X
        assertEquals(1, WindFeelMath.facing(0, 1, 0), EPS);
        assertEquals(0, WindFeelMath.lateral(0, 1, 0), EPS);
        assertEquals(1, WindFeelMath.lateral(-1, 0, 0), EPS);
        // yaw 90 faces -X
        assertEquals(1, WindFeelMath.facing(-1, 0, 90), EPS);
        assertEquals(1, WindFeelMath.lateral(0, -1, 90), EPS);
    }

    @Test
    void edgeFlowMirrorsLateralForLeftEdge() {
        // The right edge gives 0.5 - 0.2 = 0.3. The left edge negates the first argument, giving
        // -0.5 - 0.2 = -0.7.
        assertEquals(0.3, WindFeelMath.edgeFlow(0.5, 0.2, false), EPS);
        assertEquals(-0.7, WindFeelMath.edgeFlow(0.5, 0.2, true), EPS);
    }

    @Test
    void edgeWeightGatesOnPresenceAndFlow() {
        // headwind: both edges fully present
        assertEquals(1, WindFeelMath.edgeWeight(0, -1, true), EPS);
        assertEquals(1, WindFeelMath.edgeWeight(0, -1, false), EPS);
        // tailwind: only the along-track share
        assertEquals(0.8, WindFeelMath.edgeWeight(0, 1, false), EPS);
        // full crosswind: upwind edge on, downwind edge off
        assertEquals(1, WindFeelMath.edgeWeight(1, 0, true), EPS);
        assertEquals(0, WindFeelMath.edgeWeight(1, 0, false), EPS);
        // no flow across the edge: nothing shown
        assertEquals(0, WindFeelMath.edgeWeight(0, 0, true), EPS);
    }
}
