/*
 * Checks how block changes in a carriage's plot are sorted. A player's placement is marked
 * player-placed and queued on its shared carriage instance, a mob's break is held, and the train's
 * own stamping counts as neither. It also checks that a plot position maps to the world block its
 * carriage now covers, and the pure rule for which state changes count as building. Positions are
 * taken from the group's shipyard origin, so they follow the train wherever it has moved.
 */
package games.brennan.dungeontrain.train;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.ryanhcode.sable.sublevel.ServerSubLevel;
import games.brennan.dungeontrain.TestGame;
import games.brennan.dungeontrain.compat.CreakingHeartPositions;
import games.brennan.dungeontrain.ship.sable.SableManagedShip;
import games.brennan.dungeontrain.ship.sable.WorldgenForceGuard;
import java.util.Set;
import com.mojang.authlib.GameProfile;
import java.nio.file.Path;
import java.util.UUID;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import org.junit.jupiter.api.io.TempDir;
import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.properties.BooleanProperty;
import net.minecraft.world.level.block.state.properties.Property;
import org.joml.Vector3d;
import org.junit.jupiter.api.Test;

/** Blocks changed on a carriage go through Sable's block-change handling and the mod's mixin. */
class CarriageBlockChangeTest {

    @Test
    void aBlockPlacedOnACarriageIsTrackedAndQueuedAndMobBreaksAreHeld(@TempDir Path world) {
        TestGame.onWorld(world, server -> placeBreakAndStamp(server, server.login(new GameProfile(UUID.randomUUID(), "Builder"))));
    }

    private static void placeBreakAndStamp(MinecraftServer server, ServerPlayer player) {
        ServerLevel level = server.overworld();
        Trains.Carriage carriage = TrainTest.group(server, 0);
        ServerSubLevel sub = ((SableManagedShip) carriage.ship()).subLevel();
        BlockPos origin = carriage.provider().getShipyardOrigin();
        // Above the floor of the group's first carriage, where it is in the world now.
        Vector3d above = carriage.ship().shipToWorld(new Vector3d(origin.getX() + 5.5, origin.getY() + 1.5, origin.getZ() + 1.5));
        // hitAt maps the world block at that point to the plot position that the placement below
        // uses.
        BlockPos plot = ServerSubLevel.hitAt(level, BlockPos.containing(above.x, above.y, above.z));
        // The floor corner's world position before the tick, compared with its position after it.
        Vector3d floorBefore = carriage.ship().shipToWorld(new Vector3d(origin.getX(), origin.getY(), origin.getZ()));

        // The player's placement lands in the plot, as the launcher's click does.
        level.setBlock(plot, Blocks.STONE.defaultBlockState(), 3);
        // One tick lets the change be handled, and it also moves the train.
        TrainTest.tick(server, 1);

        assertTrue(level.getBlockState(plot).is(Blocks.STONE), "placed in the carriage's plot");
        assertTrue(PlayerPlacedTrainBlocks.isPlayerPlaced(sub, plot));
        // resolve finds the carriage instance that owns that plot cell from the sub-level id and
        // the coordinates.
        SharedCarriageRegistry.Instance first = SharedCarriageRegistry.resolve(sub.getUniqueId(), plot.getX(), plot.getY(), plot.getZ());
        assertEquals(Set.of(plot), first.queued());
        assertTrue(first.isBlockEditedThisSession());
        Vector3d floorAfter = carriage.ship().shipToWorld(new Vector3d(origin.getX(), origin.getY(), origin.getZ()));
        // The train moves one STEP along x in the tick, so any further shift would come from the
        // mass change; z must not move at all.
        assertEquals(floorBefore.x + Trains.STEP, floorAfter.x, 1e-9, "the pin keeps the carriage in place as its mass changes");
        assertEquals(floorBefore.z, floorAfter.z, 1e-9);

        // A mob breaking the floor of a carriage nobody edited yet: held, not queued.
        BlockPos floor = origin.offset(5 + 9, 0, 1);
        SharedCarriageRegistry.Instance second = SharedCarriageRegistry.resolve(sub.getUniqueId(), floor.getX(), floor.getY(), floor.getZ());
        // Inside MobBreakContext.run the removal counts as a mob's, so it is held rather than
        // queued.
        MobBreakContext.run(() -> level.setBlock(floor, Blocks.AIR.defaultBlockState(), 3));
        assertEquals(Set.of(floor), second.heldMobBreaks());
        assertTrue(second.queued().isEmpty());

        // The train's own placement is no edit.
        BlockPos stamped = origin.offset(5 + 9, 1, 2);
        // WorldgenForceGuard.run marks the placement as the train's own, so it is neither
        // player-placed nor queued.
        WorldgenForceGuard.run(() -> level.setBlock(stamped, Blocks.STONE.defaultBlockState(), 3));
        assertFalse(PlayerPlacedTrainBlocks.isPlayerPlaced(sub, stamped));
        assertTrue(second.queued().isEmpty());
    }

    @Test
    void aPlotPositionMapsToWhereItsCarriageIsNow(@TempDir Path world) {
        TestGame.onWorld(world, server -> {
            server.login(new GameProfile(UUID.randomUUID(), "Mapper"));
            mapsToTheCarriage(server.overworld(), TrainTest.group(server, 0));
        });
    }

    private static void mapsToTheCarriage(ServerLevel level, Trains.Carriage carriage) {
        // Three along x and one along z from the origin, in the floor row of the group's first
        // carriage.
        BlockPos plot = carriage.provider().getShipyardOrigin().offset(3, 0, 1);
        Vector3d world = carriage.ship().shipToWorld(new Vector3d(plot.getX() + 0.5, plot.getY() + 0.5, plot.getZ() + 0.5));
        // The expected block is the cell centre passed through shipToWorld, then the block
        // containing that point.
        assertEquals(BlockPos.containing(world.x, world.y, world.z), CreakingHeartPositions.worldBlock(level, plot));
        assertEquals(new BlockPos(5, 70, 5), CreakingHeartPositions.worldBlock(level, new BlockPos(5, 70, 5)), "off a ship it stays");
        // With the last argument false, a plain carriage cell is refused.
        assertFalse(CreakingHeartPositions.spawningAllowed(level, plot, false), "no test copy vouches for a plain carriage");
    }

    @Test
    void onlyANewBlockIsABuildChangeUnlessTheCarriageIsOnTheRelay() {
        // Flipping a fence's north connection changes the block's state but not the block.
        Property<Boolean> open = BooleanProperty.create("north");
        var closed = Blocks.OAK_FENCE.defaultBlockState().setValue(open, false);
        var opened = closed.setValue(open, true);
        // With the relay flag off, the fence against air counts as a build change.
        assertTrue(SharedCarriageChangeFilter.isBuildChange(closed, Blocks.AIR.defaultBlockState(), false));
        assertFalse(SharedCarriageChangeFilter.isBuildChange(closed, opened, false));
        // With the third argument true, even the connection flip counts.
        assertTrue(SharedCarriageChangeFilter.isBuildChange(closed, opened, true));
    }
}
