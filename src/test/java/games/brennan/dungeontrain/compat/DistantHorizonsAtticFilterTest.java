/*
 * Checks the block filter Distant Horizons calls while it builds LODs. A block is turned to air
 * only inside the attic band over the sunk zone.
 */
package games.brennan.dungeontrain.compat;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.seibel.distanthorizons.api.interfaces.block.IDhApiBlockStateWrapper;
import com.seibel.distanthorizons.api.interfaces.world.IDhApiLevelWrapper;
import com.seibel.distanthorizons.api.methods.events.DhApiEventRegister;
import games.brennan.dungeontrain.TestGame;
import net.minecraft.server.level.ServerLevel;
import org.junit.jupiter.api.Test;

/** Distant Horizons leaves the sunk zone's attic out of its LODs, and nothing else. */
class DistantHorizonsAtticFilterTest {

    /**
     * A block wrapper whose one method always returns false, so it stands for a solid block.
     */
    private static final IDhApiBlockStateWrapper STONE = () -> false;

    @Test
    void blocksInTheAtticOverTheSunkZoneBecomeAirInTheLods() {
        ServerLevel level = TestGame.get().server().overworld();
        // Ticks the world 20 times before the filter is queried.
        TestGame.get().run("tick 20");
        IDhApiLevelWrapper dh = () -> level;
        // The same solid block is sent three times. The second argument is 3 inside the sunk zone
        // or 100 outside it; the fourth is 300 in the attic band or 255 below it.
        assertTrue(DhApiEventRegister.process(dh, 3, 0, 300, STONE).isAir(), "the attic over the sunk zone");
        assertFalse(DhApiEventRegister.process(dh, 3, 0, 255, STONE).isAir(), "below the attic band");
        assertFalse(DhApiEventRegister.process(dh, 100, 0, 300, STONE).isAir(), "the attic beyond the sunk zone");
    }
}
