/*
 * Checks that after the game pauses for 7 ticks and then ticks once, ResumeWatchdog reports those
 * 7 paused ticks.
 */
package games.brennan.dungeontrain.event;

import static org.junit.jupiter.api.Assertions.assertEquals;

import games.brennan.dungeontrain.TestGame;
import org.junit.jupiter.api.Test;

class ResumeWatchdogTest {

    @Test
    void theGameResumingCountsThePausedTicksTheIntegratedServerReported() {
        TestGame.get().run("pause 7");
        TestGame.get().run("tick 1");
        assertEquals(7, ResumeWatchdog.lastPauseTicks());
    }
}
