/*
 * Checks what happens to animals in a carriage group when it unloads. The player's own pet is sent
 * to them, a pet whose owner is offline is removed and recorded until that owner returns, and a
 * sitting pet and a cow go with the carriage and are there again when it loads. The pure fate and
 * upload rules and a returned pet's landing spot are checked separately. The tests use the shared
 * game's player, so they put its position back and have joined players leave.
 */
package games.brennan.dungeontrain.train;

import static org.junit.jupiter.api.Assertions.*;

import games.brennan.dungeontrain.TestGame;
import games.brennan.dungeontrain.world.PendingPets;
import java.util.UUID;
import net.minecraft.client.main.Main;
import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.TamableAnimal;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.Vec3;
import org.joml.primitives.AABBdc;
import org.junit.jupiter.api.Test;

class CarriagePetsTest {

    /**
     * Spawns the entity dx blocks along x from the player, at their height and z, with no
     * rotation.
     */
    private static <T extends Entity> T add(EntityType<T> type, ServerPlayer beside, double dx) {
        T e = type.create(beside.level());
        e.moveTo(beside.getX() + dx, beside.getY(), beside.getZ(), 0f, 0f);
        beside.level().addFreshEntity(e);
        return e;
    }

    @Test
    void petsOfAnUnloadedCarriageGoHomeWaitForTheirOwnerOrDriftWithIt() {
        Main game = TestGame.get();
        ServerPlayer dev = game.player();
        ServerLevel level = dev.serverLevel();
        // Saved so the shared player can be put back at the end.
        Vec3 back = dev.position();
        Trains.Train train = Trains.Saved.get(level).trains.get(0);
        // Mid-carriage, so the wind's drift keeps the player and the pets beside them aboard.
        dev.setPos(train.groupWorldX(0) + 8, train.start.getY() + 1, train.start.getZ() + 2);
        game.tick(20);
        // Joining and then leaving gives an owner UUID whose player is offline.
        UUID ghostId = game.join("Ghost").getUUID();
        game.run("leave Ghost");
        TamableAnimal mine = add(EntityType.WOLF, dev, 1);
        mine.setOwnerUUID(dev.getUUID());
        TamableAnimal ghosts = add(EntityType.WOLF, dev, 2);
        ghosts.setOwnerUUID(ghostId);
        TamableAnimal sitting = add(EntityType.WOLF, dev, -1);
        // In the middle of the group's first carriage, wherever the wind took the player.
        sitting.moveTo(train.groupWorldX(0) + 8, train.start.getY() + 1, train.start.getZ() + 2, 0f, 0f);
        sitting.setOwnerUUID(dev.getUUID());
        sitting.setOrderedToSit(true);
        Entity cow = add(EntityType.COW, dev, 3);

        // 10,000 blocks away, 20 ticks are enough for the group to stop being resident.
        dev.setPos(dev.getX() + 10_000, dev.getY(), dev.getZ());
        game.tick(20);
        assertFalse(train.known.get(0).ship().isResident());
        assertTrue(mine.isAlive() && mine.position().distanceTo(dev.position()) < 4, "sent home");
        assertTrue(ghosts.isRemoved() && cow.isRemoved());
        assertTrue(sitting.isRemoved(), "the sitting pet drifted with its carriage");
        assertTrue(PendingPets.get(level).has(ghostId));

        ServerPlayer ghost = game.join("Ghost");
        // Within 100 ticks of rejoining, the recorded pet is handed over and the record is
        // cleared.
        game.tick(100);
        assertFalse(PendingPets.get(level).has(ghostId));
        assertEquals(1, level.getEntities().stream().filter(e -> e instanceof TamableAnimal t
                && ghostId.equals(t.getOwnerUUID()) && e.position().distanceTo(ghost.position()) < 4).count());
        game.run("leave Ghost");

        // Back beside the group's first carriage, 20 ticks load it again.
        dev.setPos(train.groupWorldX(0) + 4, train.start.getY() + 1, train.start.getZ());
        game.tick(20);
        AABBdc b = train.known.get(0).ship().worldAABB();
        // isAboard with false and the group's world box counts the cow as inside the carriage.
        assertEquals(1, level.getEntities().stream().filter(e -> e.getType() == EntityType.COW && ContentsDespawnController
                .isAboard(false, e.getX(), e.getY(), e.getZ(), b.minX(), b.minY(), b.minZ(), b.maxX(), b.maxY(), b.maxZ())).count());
        // The wolf handed to its owner is still counted once after the owner leaves.
        assertEquals(1, level.getEntities().stream().filter(e -> ghostId.equals(CarriagePets.ownerOf(e))).count());
        assertEquals(1, level.getEntities().stream().filter(e -> CarriagePets.isSittingPet(e) && ContentsDespawnController
                .isAboard(false, e.getX(), e.getY(), e.getZ(), b.minX(), b.minY(), b.minZ(), b.maxX(), b.maxY(), b.maxZ())).count(),
                "and came back aboard with it");
        dev.setPos(back.x, back.y, back.z);
    }

    @Test
    void fateAndUpload() {
        // True first gives DRIFTS, true second gives SENT_HOME, and both false gives LEFT.
        assertEquals(CarriagePets.Fate.DRIFTS, CarriagePets.fate(true, false));
        assertEquals(CarriagePets.Fate.SENT_HOME, CarriagePets.fate(false, true));
        assertEquals(CarriagePets.Fate.LEFT, CarriagePets.fate(false, false));
        // Of the three cases, only true followed by false forbids an upload.
        assertTrue(CarriagePets.mayUpload(false, false));
        assertTrue(CarriagePets.mayUpload(true, true));
        assertFalse(CarriagePets.mayUpload(true, false));
    }

    @Test
    void landingIsTheOwnerOrTheFirstStandableSpotBelow() {
        Main game = TestGame.get();
        ServerPlayer owner = game.join("Lander");
        ServerLevel level = owner.serverLevel();
        BlockPos floor = new BlockPos(7000, 100, 7000);
        // Stone at y 100 is the floor, and a second stone at 102 leaves a single air block above
        // it.
        level.setBlock(floor, Blocks.STONE.defaultBlockState(), 3);
        level.setBlock(floor.offset(0, 2, 0), Blocks.STONE.defaultBlockState(), 3);
        owner.setPos(7000.5, 101.5, 7000.5);
        // Airborne at 101.5 with no headroom below, the landing is the owner's own position.
        assertEquals(owner.position(), CarriagePets.landingNear(owner), "no headroom below");
        level.setBlock(floor.offset(0, 2, 0), Blocks.AIR.defaultBlockState(), 3);
        owner.setPos(7000.5, 120, 7000.5);
        // With 102 cleared, from y 120 the first standable spot below is on top of the stone at y
        // 101, keeping x and z.
        assertEquals(new Vec3(7000.5, 101, 7000.5), CarriagePets.landingNear(owner));
        owner.setOnGround(true);
        assertEquals(owner.position(), CarriagePets.landingNear(owner), "grounded");
        level.setBlock(floor, Blocks.AIR.defaultBlockState(), 3);
        game.run("leave Lander");
    }
}
