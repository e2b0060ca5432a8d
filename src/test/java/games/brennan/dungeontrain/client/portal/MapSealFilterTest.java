/*
 * Drives the JourneyMap hooks through the running test game and through MapSealFilter's static
 * helpers. The first test sends the player a room-depth packet, places stone inside, beside and
 * high above the room, and reads the chunk back through JourneyMap's chunk models to see what the
 * map is given; a logout event then has to clear the client's rooms. The second test calls hides
 * and clampSurface directly with a sealed cut, an unsealed one and a room. The first test resets
 * the filter and clears its blocks in finally, so the shared game stays usable.
 */
package games.brennan.dungeontrain.client.portal;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import games.brennan.dungeontrain.TestGame;
import games.brennan.dungeontrain.client.ClientPortalRoomDepth;
import games.brennan.dungeontrain.net.DungeonTrainNet;
import games.brennan.dungeontrain.net.PortalRoomDepthPacket;
import games.brennan.dungeontrain.portal.PortalSealPlane;
import journeymap.client.model.block.BlockMD;
import journeymap.client.model.chunk.ChunkMD;
import journeymap.client.model.chunk.SnapshotChunkMD;
import net.minecraft.client.main.Main;
import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.block.Blocks;
import net.neoforged.neoforge.client.event.ClientPlayerNetworkEvent;
import net.neoforged.neoforge.common.NeoForge;
import org.junit.jupiter.api.Test;

/** JourneyMap sees only the room the camera is in, and a sealed cut hides what lies above it. */
class MapSealFilterTest {

    @Test
    void withTheCameraInARoomJourneyMapSeesAirOutsideItAndColumnsCappedAtIt() {
        Main game = TestGame.get();
        ServerLevel level = game.server().overworld();
        game.tick(1);
        BlockPos at = game.player().blockPosition();
        // The box runs from 3 blocks west and north and 1 below the player to 4 east, up and
        // south, so the +1 offset lies inside it and x+6 lies past its east edge.
        PortalRoomDepthPacket room = new PortalRoomDepthPacket(at.getX() - 3, at.getY() - 1, at.getZ() - 3,
            at.getX() + 4, at.getY() + 4, at.getZ() + 4);
        DungeonTrainNet.sendTo(game.player(), room);
        BlockPos inside = at.offset(1, 1, 1), outside = at.offset(6, 1, 1), outsideTop = at.offset(6, 20, 1);
        // Flag 3 updates neighbours and sends the change to clients, and the tick that follows
        // lets the packet and the block changes land before the chunk is read.
        for (BlockPos pos : new BlockPos[] {inside, outside, outsideTop}) level.setBlock(pos, Blocks.STONE.defaultBlockState(), 3);
        game.tick(1);
        try {
            ChunkMD chunk = new SnapshotChunkMD(level, new ChunkPos(at));
            assertFalse(BlockMD.getBlockMD(chunk, inside).blockState().isAir(), "inside the room");
            // Blocks outside the room come back as the shared AIRBLOCK instance itself, not merely
            // some air state.
            assertSame(BlockMD.AIRBLOCK, BlockMD.getBlockMD(chunk, outside), "outside it");
            // Stone placed 20 blocks up in a column beside the room still reports the room's floor
            // as the precipitation height.
            assertEquals(room.minY(), new ChunkMD(level, new ChunkPos(outsideTop)).getPrecipitationHeight(outsideTop),
                "a column beside the room is capped at its floor");
            NeoForge.EVENT_BUS.post(new ClientPlayerNetworkEvent.LoggingOut());
            // Posting the logout event must drop the stored room, so a later world starts with
            // none.
            assertNull(ClientPortalRoomDepth.structureAt(inside.getX(), inside.getY(), inside.getZ()), "leaving the world forgets its rooms");
        } finally {
            MapSealFilter.reset();
            for (BlockPos pos : new BlockPos[] {inside, outside, outsideTop}) level.setBlock(pos, Blocks.AIR.defaultBlockState(), 3);
        }
    }

    @Test
    void aSealedCutHidesWhatIsAboveItAndCapsColumnsAtTheRoof() {
        // With this sealed cut, y 100 and 95 count as hidden and 80 does not, and surfaces are
        // capped at 90.
        PortalSealPlane.Cut cut = new PortalSealPlane.Cut(true, 100, 90);
        assertTrue(MapSealFilter.hides(null, cut, 0, 100, 0));
        assertTrue(MapSealFilter.hides(null, cut, 0, 95, 0), "at or above the roof");
        assertFalse(MapSealFilter.hides(null, cut, 0, 80, 0));
        assertFalse(MapSealFilter.hides(null, PortalSealPlane.Cut.NONE, 0, 100, 0), "not sealed");
        assertEquals(90, MapSealFilter.clampSurface(null, cut, 0, 0, 120));
        // A surface already under the cap comes back unchanged, and an unsealed cut caps nothing.
        assertEquals(70, MapSealFilter.clampSurface(null, cut, 0, 0, 70));
        assertEquals(120, MapSealFilter.clampSurface(null, PortalSealPlane.Cut.NONE, 0, 0, 120));
        PortalRoomDepthPacket room = new PortalRoomDepthPacket(0, 60, 0, 10, 70, 10);
        // Inside the room's footprint (x and z 0 to 10) the cap becomes the room's top, 70,
        // instead of the cut's 90.
        assertEquals(70, MapSealFilter.clampSurface(room, cut, 5, 5, 120), "in the room's footprint: its top");
    }
}
