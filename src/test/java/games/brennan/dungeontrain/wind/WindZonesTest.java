/*
 * Tests how the wind's strength and direction depend on the train's position and on time.
 * bandFactor and netherAt take a single coordinate, deepDarkFactor reads blocks from a live level,
 * and WindProfile.sample combines a stage with a time. The Deep Dark test changes the server's
 * overworld and puts it back afterwards.
 */
package games.brennan.dungeontrain.wind;

import static org.junit.jupiter.api.Assertions.*;

import games.brennan.dungeontrain.TestGame;
import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.Blocks;
import org.junit.jupiter.api.Test;

/** How the journey's zones and stages scale the wind. */
class WindZonesTest {

    @Test
    void bandsScaleTheWindAndBlendIntoEachOther() {
        // Position 100 lies in the first band, where the wind keeps its full strength. BAND + 100
        // is in the second band, where it drops to 0.6.
        assertEquals(1.0, WindZones.bandFactor(100), 1e-9);
        assertEquals(0.6, WindZones.bandFactor(WindZones.BAND + 100), 1e-9, "the Nether band");
        // This point is half a blend width short of the first band edge, so it sits in the middle
        // of the blend. netherAt is 0.5 there, and bandFactor mixes halfway: 1.0 - 0.5 × (1.0 -
        // 0.6) = 0.8.
        double blend = WindZones.BAND - WindZones.BLEND / 2;
        assertEquals(0.5, WindZones.netherAt(blend), 1e-9);
        assertEquals(0.8, WindZones.bandFactor(blend), 1e-9);
        assertTrue(WindZones.isHighUpAt(2 * WindZones.BAND + 100), "over the End sky");
    }

    @Test
    void theDeepDarkMutesTheWindOnlyUnderARoof() {
        var level = TestGame.get().server().overworld();
        BlockPos deep = new BlockPos(-500, -20, -500);
        assertEquals(1.0, WindZones.deepDarkFactor(level, deep));
        // A stone block 10 blocks above the spot acts as the roof. Flag 3 updates the neighbours
        // and sends the change to clients.
        level.setBlock(deep.offset(0, 10, 0), Blocks.STONE.defaultBlockState(), 3);
        try {
            assertEquals(WindZones.DEEP_DARK_WIND, WindZones.deepDarkFactor(level, deep));
            // At y = 10 the spot is above the stone at y = -10, and the test expects full wind
            // there.
            assertEquals(1.0, WindZones.deepDarkFactor(level, deep.offset(0, 30, 0)), "a cave above the Deep Dark");
        } finally {
            // Putting the air back leaves no roof behind for anything else that uses this
            // overworld.
            level.setBlock(deep.offset(0, 10, 0), Blocks.AIR.defaultBlockState(), 3);
        }
    }

    @Test
    void theWindIsCalmBeforeTheStartAndFreshensByStage() {
        WindProfile p = WindProfile.DEFAULT;
        assertNull(p.stageAt(-1));
        assertTrue(p.sample(-1, 100).isCalm());
        // Tick 600 falls in the second stage, index 1, and the test checks that the very same
        // stage object comes back.
        assertSame(p.stages().get(1), p.stageAt(600));
        // Steps of 7 ticks over [0, 2400) take 343 samples. Each one must have a gust in [0, 1]
        // and a positive Z direction.
        for (long t = 0; t < 2400; t += 7) {
            WindSample w = p.sample(10, t);
            assertFalse(w.isCalm());
            assertTrue(w.gust01() >= 0 && w.gust01() <= 1);
            assertTrue(w.dirZ() > 0, "a crosswind toward +Z");
        }
    }
}
