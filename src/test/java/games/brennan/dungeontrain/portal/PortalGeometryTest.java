/*
 * Checks the cell and point tests of a portal carriage layout for the world's 9 by 4 by 5
 * carriage, and that a group's corner is read from its world box. Cells are counted from 0 along
 * length x, height y and width z, so z 2 is the middle of the 5-wide carriage and the doorway
 * column. The last test logs a player into a temporary world, then checks the pure rule for
 * trusting a corner.
 */
package games.brennan.dungeontrain.portal;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.mojang.authlib.GameProfile;
import games.brennan.dungeontrain.TestGame;
import games.brennan.dungeontrain.train.Trains;
import java.nio.file.Path;
import java.util.UUID;
import org.joml.Vector3d;
import org.joml.primitives.AABBdc;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The portal carriage's corridor geometry and a carriage group's world corner. */
class PortalGeometryTest {

    /** The world's carriage dims: 9 long, 4 high, 5 wide. */
    private final PortalCarriageLayout layout = new PortalCarriageLayout(9, 4, 5);

    @Test
    void tooSmallACarriageHasNoCorridor() {
        // Each rejected size shrinks one dimension of the accepted 9, 4, 5.
        assertThrows(IllegalArgumentException.class, () -> new PortalCarriageLayout(6, 4, 5));
        assertThrows(IllegalArgumentException.class, () -> new PortalCarriageLayout(9, 3, 5));
        assertThrows(IllegalArgumentException.class, () -> new PortalCarriageLayout(9, 4, 4));
    }

    @Test
    void shellDoorwayAndOpenCrossingFloor() {
        assertTrue(layout.isShellCell(0, 0, 2), "floor under the near door");
        assertFalse(layout.isShellCell(4, 0, 2), "the crossing zone's floor is open");
        assertTrue(layout.isShellCell(4, 0, 0), "but not under the wall");
        assertFalse(layout.isShellCell(0, 1, 2), "the doorway");
        assertTrue(layout.isShellCell(0, 1, 1), "the end wall beside it");
        // x 8 and y 3 are the last cells of the 9-long, 4-high carriage.
        assertTrue(layout.isShellCell(8, 3, 2), "ceiling");
        assertFalse(layout.isShellCell(4, 2, 2), "inside");
    }

    @Test
    void corridorSwapZoneApproachAndTwinSide() {
        // The points are cell centres, so 4.5, 1.5, 2.5 lies in cell 4, 1, 2.
        assertTrue(layout.insideCorridor(4.5, 1.5, 2.5));
        assertTrue(layout.insideCorridor(-0.3, 1.5, 2.5), "past the end plane in the doorway column");
        assertFalse(layout.insideCorridor(-0.3, 1.5, 1.5), "past the end plane beside it");
        // At z 1.3 the point is in the swap zone and at 1.1 it is not, so the zone's edge lies
        // between the two.
        assertTrue(layout.insideSwapZone(4.5, 1.5, 1.3));
        assertFalse(layout.insideSwapZone(4.5, 1.5, 1.1), "too close to the long wall");
        // The last argument is the lead: with 3, x of -2 before the entry end counts and -4 does
        // not, and x 11, 2 past the exit end of the 9-long carriage, counts.
        assertTrue(layout.insideApproach(-2, 1, 2, PortalCarriageRole.ENTRY, 3));
        assertFalse(layout.insideApproach(-4, 1, 2, PortalCarriageRole.ENTRY, 3), "beyond the lead");
        assertTrue(layout.insideApproach(11, 1, 2, PortalCarriageRole.EXIT, 3));
        assertTrue(layout.isTwinSideLocalX(5, PortalCarriageRole.ENTRY));
        assertFalse(layout.isTwinSideLocalX(5, PortalCarriageRole.EXIT));
        assertEquals(1, layout.copyForLocalX(5));
    }

    @Test
    void aGroupsCornerIsItsPlotOriginInTheWorldUnlessThatSinksBelowItsBox(@TempDir Path world) {
        TestGame.onWorld(world, server -> {
            server.login(new GameProfile(UUID.randomUUID(), "Corner"));
            Trains.Carriage group = Trains.allCarriages(server.overworld()).get(0);
            AABBdc box = group.ship().worldAABB();
            assertEquals(new Vector3d(box.minX(), box.minY(), box.minZ()), PortalGroupOrigin.of(group.ship(), box));
        });
        // The second argument is the box corner: a shell corner one block below it is refused, and
        // one three quarters of a block below is accepted.
        assertFalse(PortalGroupOrigin.trusted(new Vector3d(0, -1, 0), new Vector3d()), "a shell corner below the box");
        assertTrue(PortalGroupOrigin.trusted(new Vector3d(0, -0.75, 0), new Vector3d()));
    }
}
