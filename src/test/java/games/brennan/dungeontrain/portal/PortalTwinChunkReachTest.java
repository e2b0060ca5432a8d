/*
 * Checks the pure sizing rules for how far a twin space reaches: a window radius, a reach in
 * blocks and a chunk radius, with their floors and caps.
 */
package games.brennan.dungeontrain.portal;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

class PortalTwinChunkReachTest {

    @Test
    void windowRadiusIsHalfTheSquareSideCappedAtFive() {
        assertEquals(0, PortalTwinChunkReach.windowRadius(1));
        assertEquals(0, PortalTwinChunkReach.windowRadius(-3));
        // Read as a square of cells, 9 gives a side of 3, halved down to 1, and inputs of 1 or
        // less give 0.
        assertEquals(1, PortalTwinChunkReach.windowRadius(9));
        assertEquals(2, PortalTwinChunkReach.windowRadius(10)); // side rounds up to 4
        assertEquals(5, PortalTwinChunkReach.windowRadius(1000));
    }

    @Test
    void reachBlocksCoversTileOnePastTheWindow() {
        assertEquals(40, PortalTwinChunkReach.reachBlocks(false, 20, 10, 100, 40));
        assertEquals(1, PortalTwinChunkReach.reachBlocks(false, 0, 0, 0, 0)); // pitch never below 1
        // windowRadius(25) is 2, a side of 5 halved down, hence 3 tiles.
        assertEquals(60, PortalTwinChunkReach.reachBlocks(true, 20, 10, 25, 40)); // radius 2: 3 tiles of 20
        assertEquals(50, PortalTwinChunkReach.reachBlocks(true, 10, 20, 1, 50)); // span beats one tile out
    }

    @Test
    void chunkRadiusAddsMarginAndClampsToViewDistance() {
        assertEquals(4, PortalTwinChunkReach.chunkRadius(17, 12));
        assertEquals(12, PortalTwinChunkReach.chunkRadius(1000, 12));
        // A floor of 2 holds for a negative reach as well.
        assertEquals(2, PortalTwinChunkReach.chunkRadius(-50, 12));
        assertEquals(2, PortalTwinChunkReach.chunkRadius(1000, 0)); // cap never below the minimum
    }
}
