/*
 * Checks which step TvChannelCycle.next picks from four flags: a false first flag gives TURN_ON, a
 * true first flag with the second and fourth true and the third false gives TO_SECOND, and
 * changing any of those three gives TURN_OFF.
 */
package games.brennan.dungeontrain.compat.vista;

import static games.brennan.dungeontrain.compat.vista.TvChannelCycle.Step.*;
import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

class TvChannelCycleTest {

    @Test
    void nextStepForEachState() {
        assertEquals(TURN_ON, TvChannelCycle.next(false, true, false, true));
        assertEquals(TO_SECOND, TvChannelCycle.next(true, true, false, true));
        // any missing condition for the channel change switches off instead
        assertEquals(TURN_OFF, TvChannelCycle.next(true, false, false, true));
        assertEquals(TURN_OFF, TvChannelCycle.next(true, true, true, true));
        assertEquals(TURN_OFF, TvChannelCycle.next(true, true, false, false));
    }
}
