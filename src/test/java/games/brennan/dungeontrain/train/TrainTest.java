/*
 * Checks the train a new world starts with. It carries a logged-in player along x and is saved, a
 * player near a melon flatbed gets one slice, blocks and items on a carriage survive the group
 * unloading and loading, and carriages are stamped from the variant plot. The helpers tick the
 * server, find a group by index and send a player away and back. Other tests in the package use
 * them as well. Each world test runs in its own temporary folder.
 */
package games.brennan.dungeontrain.train;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.mojang.authlib.GameProfile;
import games.brennan.dungeontrain.TestGame;
import games.brennan.dungeontrain.registry.ModDataAttachments;
import java.nio.file.Path;
import java.util.List;
import java.util.UUID;
import games.brennan.dungeontrain.editor.BlockVariantPlot;
import games.brennan.dungeontrain.editor.RolledItemsFingerprint;
import games.brennan.dungeontrain.editor.VariantRotation;
import games.brennan.dungeontrain.editor.VariantState;
import net.mehvahdjukaar.vista.common.tv.TVBlock;
import net.minecraft.core.BlockPos;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.Container;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import org.joml.Vector3d;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.Items;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The train a new world starts with, and the Challenge melon it hands out. */
class TrainTest {

    static void tick(MinecraftServer server, int n) {
        for (int i = 0; i < n; i++) server.tickServer();
    }

    /**
     * Finds the first carriage whose provider has that index, and throws if there is none.
     */
    static Trains.Carriage group(MinecraftServer server, int pIdx) {
        return Trains.allCarriages(server.overworld()).stream()
            .filter(c -> c.provider().getPIdx() == pIdx).findFirst().orElseThrow();
    }

    @Test
    void aNewWorldStartsWithATrainThatCarriesThePlayerAndIsThereAfterARestart(@TempDir Path world) {
        // A one-element array lets the lambda pass the position to the second run, since a
        // captured local cannot be reassigned.
        double[] travelled = new double[1];
        TestGame.onWorld(world, server -> {
            ServerPlayer player = server.login(new GameProfile(UUID.randomUUID(), "Rider"));
            assertEquals(Trains.GROUPS, Trains.knownGroups(group(server, 0).trainId()).size());
            tick(server, 40);
            // The player starts at x 0.5 and moves one STEP per tick with the train.
            assertEquals(0.5 + 40 * Trains.STEP, player.getX(), 1e-9, "carried along +X");
            // The point half a block under the feet is inside the group's box, so the player
            // stands on it.
            assertTrue(group(server, 0).ship().worldAABB().containsPoint(player.getX(), player.getY() - 0.5, player.getZ()));
            travelled[0] = group(server, 0).ship().worldAABB().minX();
        });
        TestGame.onWorld(world, server -> {
            assertEquals(travelled[0], group(server, 0).ship().worldAABB().minX(), 1e-9, "the train was saved where it was");
            tick(server, 1);
            // One tick moves the reloaded train one STEP, so it runs on from where it was saved.
            assertEquals(travelled[0] + Trains.STEP, group(server, 0).ship().worldAABB().minX(), 1e-9);
        });
    }

    @Test
    void aPlayerOnTheChallengeGetsOneMelonSliceOnTheMelonFlatbed(@TempDir Path world) {
        TestGame.onWorld(world, server -> {
            ServerPlayer player = server.login(new GameProfile(UUID.randomUUID(), "Mel"));
            // The last carriage of the group before flatbed 15, which is a melon flatbed.
            Trains.Carriage before = group(server, 12);
            player.setPos(before.ship().worldAABB().minX() + 4 + 2 * 9 + 4, 64, 0.5);
            tick(server, 60);
            List<ItemEntity> melons = server.overworld().getEntities().stream()
                .filter(e -> e instanceof ItemEntity item && item.getItem().getItem() == Items.MELON_SLICE).map(e -> (ItemEntity) e).toList();
            assertEquals(1, melons.size(), "one slice, once per flatbed");
            // The attachment records flatbed 15 as used in this life.
            assertEquals(List.of(15), player.getData(ModDataAttachments.CHALLENGE_MELON_FLATBEDS_THIS_LIFE.get()));
            assertTrue(before.ship().worldAABB().containsPoint(melons.get(0).getX(), melons.get(0).getY() - 0.5, melons.get(0).getZ()),
                "the slice lies on the carriage in the world");
        });
    }

    /** The player goes far from the train, so its groups leave the level, and comes back aboard its first group. */
    static void awayAndBack(MinecraftServer server, ServerPlayer player) {
        // 10,000 blocks along x takes the player far enough away for the groups to leave the level
        // within 20 ticks.
        player.setPos(player.getX() + 10_000, player.getY(), player.getZ());
        tick(server, 20);
        // board places the player mid-group wherever the group is now, and 20 more ticks load it
        // around them.
        TrainBoarding.board(player);
        tick(server, 20);
    }

    @Test
    void blocksBuiltOrBrokenOnACarriageAndItemsLyingThereComeBackWithItsGroup(@TempDir Path world) {
        TestGame.onWorld(world, server -> {
            ServerPlayer player = server.login(new GameProfile(UUID.randomUUID(), "Builder"));
            ServerLevel level = server.overworld();
            BlockPos origin = group(server, 0).provider().getShipyardOrigin();
            // Two plot cells from the group's origin: one above the floor is built on and one in
            // the floor row is cleared.
            BlockPos built = origin.offset(6, 1, 1), broken = origin.offset(7, 0, 1);
            level.setBlock(built, Blocks.OAK_PLANKS.defaultBlockState(), 3);
            level.setBlock(broken, Blocks.AIR.defaultBlockState(), 3);
            // The paper is dropped at a plot point converted to world coordinates, so it lies on
            // the carriage.
            Vector3d at = group(server, 0).ship().shipToWorld(new Vector3d(origin.getX() + 8.5, origin.getY() + 1, origin.getZ() + 3.5));
            level.addFreshEntity(new ItemEntity(level, at.x, at.y, at.z, new ItemStack(Items.PAPER)));
            awayAndBack(server, player);
            assertTrue(level.getBlockState(built).is(Blocks.OAK_PLANKS) && level.getBlockState(broken).isAir());
            // The only item entity is the one paper, shown as count then id, so it was neither
            // lost nor duplicated.
            assertEquals(List.of("1 minecraft:paper"), level.getEntities().stream()
                .filter(e -> e instanceof ItemEntity).map(e -> ((ItemEntity) e).getItem().toString()).toList());
        });
    }

    /** Carriages that come back near the player are stamped from the variant plot, each rolling its cells. */
    @Test
    void carriagesAreStampedFromTheVariantPlot(@TempDir Path dir) {
        // A fixed folder name: a fixed world seed, so the same rolls each run.
        TestGame.onWorld(dir.resolve("stamped"), server -> {
            ServerPlayer player = server.login(new GameProfile(UUID.randomUUID(), "Op"));
            ServerLevel level = server.overworld();
            BlockVariantPlot plot = BlockVariantPlot.resolveByKey(level, BlockVariantPlot.CARRIAGE_KEY, CarriageDims.DEFAULT);
            BlockPos cell = new BlockPos(1, 0, 1), chest = new BlockPos(3, 0, 1), stone = new BlockPos(5, 2, 3);
            // Planks at the default weight and a television at weight 2.
            plot.put(cell, List.of(VariantState.of(Blocks.OAK_PLANKS.defaultBlockState()),
                VariantState.of(TVBlock.TELEVISION.defaultBlockState()).withWeight(2)));
            plot.put(chest, List.of(new VariantState(Blocks.CHEST.defaultBlockState(), null, 1, VariantRotation.NONE, "trial_vault")));
            level.setBlock(plot.origin().offset(stone), Blocks.STONE.defaultBlockState(), 3);
            awayAndBack(server, player);
            List<String> rolls = new java.util.ArrayList<>();
            for (Trains.Carriage group : Trains.allCarriages(level)) {
                // Visits every carriage instance of every group, and checks each one at its own
                // origin.
                for (SharedCarriageRegistry.Instance inst : SharedCarriageRegistry.bySubLevel(group.subLevelId())) {
                    // Stamped cells sit one above each instance's shipyard origin, offset as in
                    // the plot.
                    BlockPos above = inst.shipyardOrigin.above();
                    BlockState rolled = level.getBlockState(above.offset(cell));
                    rolls.add(rolled.hasProperty(TVBlock.POWER_STATE) ? "tv " + rolled.getValue(TVBlock.POWER_STATE) : "planks");
                    assertTrue(level.getBlockState(above.offset(stone)).is(Blocks.STONE), "a plain block is copied");
                    BlockEntity be = level.getBlockEntity(above.offset(chest));
                    assertFalse(((Container) be).isEmpty(), "filled from the prefab");
                    assertTrue(RolledItemsFingerprint.isPristine(be, (Container) be, level.registryAccess()), "fingerprinted as rolled");
                }
            }
            // Across all carriages the rolls must include planks, an unpowered TV and a powered
            // one.
            assertTrue(rolls.containsAll(List.of("planks", "tv OFF", "tv ON")), "rolled per carriage, some TVs powered on: " + rolls);
        });
    }

    @Test
    void melonFlatbedsAndTheGroupEnds() {
        // With 3 as the second argument, 0 is not a melon flatbed while 15 and -15 are.
        assertFalse(ChallengeMelonSpawner.isMelonFlatbed(0, 3), "the train's first pad");
        assertTrue(ChallengeMelonSpawner.isMelonFlatbed(15, 3));
        assertFalse(ChallengeMelonSpawner.isMelonFlatbed(12, 3));
        assertTrue(ChallengeMelonSpawner.isMelonFlatbed(-15, 3));
        // With 12 and 3, slots 12 to 14 form a group: the first slot gets flatbed 12, the last
        // gets 15, which is 12 + 3, and the middle one gets none.
        assertEquals(12, ChallengeMelonSpawner.adjacentFlatbed(12, 12, 3), "first slot: the back flatbed");
        assertEquals(15, ChallengeMelonSpawner.adjacentFlatbed(14, 12, 3), "last slot: the front flatbed");
        assertEquals(null, ChallengeMelonSpawner.adjacentFlatbed(13, 12, 3), "a middle carriage has none");
    }
}
