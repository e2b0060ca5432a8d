/*
 * Checks that a mob tagged with a dig tier breaks carriage blocks between it and its target, and
 * drops them. It also checks that the same mob walks up to melee when nothing is in the way, that
 * the mobGriefing rule turns digging off, and that an untagged mob gets no goals. wallBetween
 * builds the shared scene on the first carriage; each test then ticks the game and clears its wall
 * and mob, since the world carries over.
 */
package games.brennan.dungeontrain.combat;

import static org.junit.jupiter.api.Assertions.*;

import games.brennan.dungeontrain.TestGame;
import games.brennan.dungeontrain.ship.CarriageDeck;
import games.brennan.dungeontrain.ship.ManagedShip;
import games.brennan.dungeontrain.ship.sable.SableManagedShip;
import games.brennan.dungeontrain.train.Trains;
import java.util.EnumSet;
import java.util.List;
import net.minecraft.client.main.Main;
import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.goal.Goal;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.GameRules;
import net.minecraft.world.level.block.Blocks;
import org.joml.Vector3d;
import org.junit.jupiter.api.Test;

class MobDigGoalTest {

    /**
     * On the first carriage of the world's train: a witch of dig tier 4 holding a pickaxe, a stone
     * wall two blocks thick in front of it and the player beyond, all riding along.
     */
    private static Mob wallBetween(Main game, List<BlockPos> wall) {
        ServerLevel level = game.server().overworld();
        if (Trains.allCarriages(level).isEmpty()) {
            // The player fell behind: the train left spawn with the world, a quarter block a tick.
            game.player().setPos(level.getSharedSpawnPos().getX() + game.server().getTickCount() * 0.25, 64, 0);
            game.tick(20);
        }
        ManagedShip ship = Trains.allCarriages(level).get(0).ship();
        // The plot's minimum corner anchors the scene: the mob stands 4.6 blocks in along x and
        // 2.5 along z, one block up.
        BlockPos min = ((SableManagedShip) ship).subLevel().getPlot().getMin();
        // Standing 0.6 into a plot cell, the block ahead is always one of the next two cells.
        Vector3d at = ship.shipToWorld(new Vector3d(min.getX() + 4.6, min.getY() + 1, min.getZ() + 2.5));
        // Snaps z to the block centre, so mob, wall and player share one row.
        double z = Math.floor(at.z) + 0.5;
        // Turns the world cell back into ship-local coordinates; the wall blocks are placed there,
        // at plot x min + 5 and min + 6.
        BlockPos cell = CarriageDeck.shipLocal(ship, BlockPos.containing(at.x, at.y, z));
        for (int dx = 1; dx <= 2; dx++) {
            wall.add(new BlockPos(min.getX() + 4 + dx, cell.getY(), cell.getZ()));
            // wall.get(dx - 1) reads the block just added, so callers must pass an empty list.
            level.setBlock(wall.get(dx - 1), Blocks.STONE.defaultBlockState(), 3);
        }
        Mob mob = EntityType.WITCH.create(level);
        // The dig tier is read from persistent data, so setting it before addFreshEntity gives the
        // mob the goal.
        mob.getPersistentData().putInt("dungeontrain_dig_tier", 4);
        mob.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(Items.IRON_PICKAXE));
        mob.setPos(at.x, at.y, z);
        level.addFreshEntity(mob);
        // The player stands 4 blocks along x, past the two-block wall, and becomes the mob's
        // target.
        game.player().setPos(at.x + 4, at.y, z);
        mob.setTarget(game.player());
        return mob;
    }

    @Test
    void taggedMobDigsThroughACarriageBlockToItsTarget() {
        Main game = TestGame.get();
        ServerLevel level = game.server().overworld();
        List<BlockPos> wall = new java.util.ArrayList<>();
        Mob mob = wallBetween(game, wall);
        game.tick(100);
        // Within 100 ticks at least one wall block must be air.
        assertTrue(wall.stream().anyMatch(p -> level.getBlockState(p).isAir()), "a wall block was dug out");
        // The dug stone must lie as an item within 4 blocks of the mob.
        assertTrue(level.getEntities().stream().anyMatch(e -> e instanceof ItemEntity item
            && item.getItem().getItem() == Items.STONE && item.distanceTo(mob) < 4), "the stone dropped by the mob");
        mob.discard();
        wall.forEach(p -> level.setBlock(p, Blocks.AIR.defaultBlockState(), 3));
    }

    @Test
    void anApproachingMobLeavesItsTargetToMeleeOnceInReach() {
        Main game = TestGame.get();
        ServerLevel level = game.server().overworld();
        List<BlockPos> wall = new java.util.ArrayList<>();
        Mob mob = wallBetween(game, wall);
        // Clears the wall at once, so the mob has an open path to the player.
        wall.forEach(p -> level.setBlock(p, Blocks.AIR.defaultBlockState(), 3));
        boolean[] melee = {false};
        // Stands for the melee goal, which takes the walk over in striking distance.
        mob.goalSelector.addGoal(2, new Goal() {
            { setFlags(EnumSet.of(Flag.MOVE, Flag.LOOK)); }
            @Override public boolean canUse() { return mob.distanceTo(game.player()) <= 2.0; }
            @Override public void start() { melee[0] = true; }
        });
        // Ticks one at a time until the mob is within 2 blocks, at most 200 ticks. Five more ticks
        // give the goal selector time to start the goal.
        for (int i = 0; i < 200 && mob.distanceTo(game.player()) > 2.0; i++) game.tick(1);
        game.tick(5);
        assertTrue(melee[0], "the melee goal started beside the target");
        mob.discard();
    }

    @Test
    void noDiggingWithMobGriefingOff() {
        Main game = TestGame.get();
        ServerLevel level = game.server().overworld();
        GameRules.BooleanValue griefing = level.getGameRules().getRule(GameRules.RULE_MOBGRIEFING);
        // Turns mobGriefing off; the finally block turns it back on and clears the wall, even on
        // failure.
        griefing.set(false, game.server());
        List<BlockPos> wall = new java.util.ArrayList<>();
        try {
            Mob mob = wallBetween(game, wall);
            game.tick(100);
            assertTrue(wall.stream().noneMatch(p -> level.getBlockState(p).isAir()));
            mob.discard();
        } finally {
            griefing.set(true, game.server());
            wall.forEach(p -> level.setBlock(p, Blocks.AIR.defaultBlockState(), 3));
        }
    }

    @Test
    void onlyTaggedMobsGetTheGoal() {
        ServerLevel level = TestGame.get().server().overworld();
        Mob plain = EntityType.WITCH.create(level);
        level.addFreshEntity(plain);
        // A witch added without the tag has no goals listed.
        assertTrue(plain.goalSelector.getAvailableGoals().isEmpty());
        plain.discard();
    }
}
