/*
 * Tests the LiveModerationScope gates: with devForce off, each gate is true when any of its inputs
 * is true, and with devForce on, every gate is true. devForce is static and shared, so each test
 * sets it, and the forcing test restores false in finally.
 */
package games.brennan.dungeontrain.moderation;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

class LiveModerationScopeTest {

    @Test
    void gatesFollowTheirInputs() {
        // Set explicitly because the field is shared and the order of the tests is not fixed.
        LiveModerationScope.devForce = false;
        assertFalse(LiveModerationScope.serverActive(false));
        assertTrue(LiveModerationScope.serverActive(true));
        assertFalse(LiveModerationScope.clientStrikeActive(false, false));
        assertTrue(LiveModerationScope.clientStrikeActive(false, true));
        assertTrue(LiveModerationScope.clientStrikeActive(true, false));
        assertFalse(LiveModerationScope.clientActive(false, false));
        assertTrue(LiveModerationScope.clientActive(false, true));
        assertTrue(LiveModerationScope.clientActive(true, false));
        assertFalse(LiveModerationScope.bookFieldActive(false));
        assertTrue(LiveModerationScope.bookFieldActive(true));
    }

    @Test
    void devForceTurnsEveryGateOn() {
        LiveModerationScope.devForce = true;
        try {
            assertTrue(LiveModerationScope.serverActive(false));
            assertTrue(LiveModerationScope.clientStrikeActive(false, false));
            assertTrue(LiveModerationScope.clientActive(false, false));
            assertTrue(LiveModerationScope.bookFieldActive(false));
        } finally {
            LiveModerationScope.devForce = false;
        }
    }
}
