/*
 * Checks ToolTiers.mayBreak tier by tier: in the asserted cases tier 1 needs the first two flags,
 * tier 2 the first, tier 3 the second, tier 4 neither, NO_TIER breaks nothing, and a true last
 * flag blocks every tier up to MAX_TIER.
 */
package games.brennan.dungeontrain.difficulty;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

class ToolTiersTest {

    @Test
    void eachTierBreaksMoreButNoneBreaksTheFloor() {
        assertTrue(ToolTiers.mayBreak(1, true, true, false));
        assertFalse(ToolTiers.mayBreak(1, true, false, false));
        assertFalse(ToolTiers.mayBreak(1, false, true, false));
        assertTrue(ToolTiers.mayBreak(2, true, false, false));
        assertFalse(ToolTiers.mayBreak(2, false, true, false));
        assertTrue(ToolTiers.mayBreak(3, false, true, false));
        assertFalse(ToolTiers.mayBreak(3, false, false, false));
        assertTrue(ToolTiers.mayBreak(4, false, false, false));
        assertFalse(ToolTiers.mayBreak(ToolTiers.NO_TIER, true, true, false));
        for (int tier = 1; tier <= ToolTiers.MAX_TIER; tier++) {
            assertFalse(ToolTiers.mayBreak(tier, true, true, true));
        }
    }
}
