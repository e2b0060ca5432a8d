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
import net.minecraft.server.MinecraftServer;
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

    static Trains.Carriage group(MinecraftServer server, int pIdx) {
        return Trains.allCarriages(server.overworld()).stream()
            .filter(c -> c.provider().getPIdx() == pIdx).findFirst().orElseThrow();
    }

    @Test
    void aNewWorldStartsWithATrainThatCarriesThePlayerAndIsThereAfterARestart(@TempDir Path world) {
        double[] travelled = new double[1];
        TestGame.onWorld(world, server -> {
            ServerPlayer player = server.login(new GameProfile(UUID.randomUUID(), "Rider"));
            assertEquals(Trains.GROUPS, Trains.knownGroups(group(server, 0).trainId()).size());
            tick(server, 40);
            assertEquals(0.5 + 40 * Trains.STEP, player.getX(), 1e-9, "carried along +X");
            assertTrue(group(server, 0).ship().worldAABB().containsPoint(player.getX(), player.getY() - 0.5, player.getZ()));
            travelled[0] = group(server, 0).ship().worldAABB().minX();
        });
        TestGame.onWorld(world, server -> {
            assertEquals(travelled[0], group(server, 0).ship().worldAABB().minX(), 1e-9, "the train was saved where it was");
            tick(server, 1);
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
            assertEquals(List.of(15), player.getData(ModDataAttachments.CHALLENGE_MELON_FLATBEDS_THIS_LIFE.get()));
            assertTrue(before.ship().worldAABB().containsPoint(melons.get(0).getX(), melons.get(0).getY() - 0.5, melons.get(0).getZ()),
                "the slice lies on the carriage in the world");
        });
    }

    @Test
    void melonFlatbedsAndTheGroupEnds() {
        assertFalse(ChallengeMelonSpawner.isMelonFlatbed(0, 3), "the train's first pad");
        assertTrue(ChallengeMelonSpawner.isMelonFlatbed(15, 3));
        assertFalse(ChallengeMelonSpawner.isMelonFlatbed(12, 3));
        assertTrue(ChallengeMelonSpawner.isMelonFlatbed(-15, 3));
        assertEquals(12, ChallengeMelonSpawner.adjacentFlatbed(12, 12, 3), "first slot: the back flatbed");
        assertEquals(15, ChallengeMelonSpawner.adjacentFlatbed(14, 12, 3), "last slot: the front flatbed");
        assertEquals(null, ChallengeMelonSpawner.adjacentFlatbed(13, 12, 3), "a middle carriage has none");
    }
}
