/*
 * Checks that, with the difficulty-isolated stash on, changing the difficulty sweeps loot that
 * does not belong to the new difficulty. Each test runs on a fresh server in a temporary
 * directory, starting on easy. The sweep covers chests beside the track and chests on a carriage.
 * Loot that was fingerprinted and not changed since stays. Items dropped under another difficulty
 * are refused. A chunk that was last swept under another difficulty is swept on the tick after it
 * loads.
 */
package games.brennan.dungeontrain.event;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.mojang.authlib.GameProfile;
import games.brennan.dungeontrain.TestGame;
import games.brennan.dungeontrain.config.DungeonTrainConfig;
import games.brennan.dungeontrain.registry.ModDataAttachments;
import games.brennan.dungeontrain.train.Trains;
import java.nio.file.Path;
import java.util.UUID;
import java.util.function.BiConsumer;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Vec3i;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.Container;
import net.minecraft.world.Difficulty;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Blocks;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.level.ChunkEvent;
import net.neoforged.neoforge.server.ServerLifecycleHooks;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Loot kept apart by difficulty partition, with the difficulty-isolated stash on. */
class DifficultyWorldLootTest {

    /** A fresh world on easy with the isolated stash on, and its player. */
    private static void onWorld(Path world, BiConsumer<MinecraftServer, ServerPlayer> play) {
        // Called first so the shared test game exists, since the finally block hands the current
        // server back to it.
        TestGame.get();
        MinecraftServer server = new MinecraftServer(world);
        server.start();
        // The config flag is set after the server has started and is cleared again in finally, so
        // other tests run with the stash off.
        DungeonTrainConfig.DIFFICULTY_ISOLATED_STASH.set(true);
        try {
            ServerPlayer player = server.login(new GameProfile(UUID.randomUUID(), "Stasher"));
            server.setDifficulty(Difficulty.EASY, true);
            play.accept(server, player);
        } finally {
            DungeonTrainConfig.DIFFICULTY_ISOLATED_STASH.set(false);
            server.stop();
            // Makes the shared test game's server the current one again, since the per-test server
            // was the current one while it ran.
            ServerLifecycleHooks.setCurrentServer(TestGame.get().server());
        }
    }

    /**
     * Places a chest and puts one diamond in slot 0, so it counts as holding loot.
     */
    private static Container chest(ServerLevel level, BlockPos pos) {
        level.setBlock(pos, Blocks.CHEST.defaultBlockState(), 3);
        Container chest = (Container) level.getBlockEntity(pos);
        chest.setItem(0, new ItemStack(Items.DIAMOND));
        return chest;
    }

    @Test
    void changingTheDifficultyEmptiesTheWorldsAndTheTrainsContainers(@TempDir Path world) {
        onWorld(world, (server, player) -> {
            ServerLevel level = server.overworld();
            Container beside = chest(level, new BlockPos(3, 64, 5));
            Trains.Carriage carriage = Trains.allCarriages(level).get(0);
            // The second chest sits on the first carriage, offset (5, 1, 2) from its shipyard
            // origin.
            Container aboard = chest(level, carriage.provider().getShipyardOrigin().offset(5, 1, 2));
            server.getCommands().performPrefixedCommand(server.createCommandSourceStack(player), "/difficulty hard");
            assertTrue(beside.isEmpty(), "the chest beside the track");
            assertTrue(aboard.isEmpty(), "the chest on the carriage");
            // The chunk beside the track records "hard" as the difficulty it was last swept under.
            assertEquals("hard", level.getChunkAt(new BlockPos(3, 64, 5)).getData(ModDataAttachments.DIFFICULTY_LOOT_KEY.get()));
        });
    }

    @Test
    void rolledLootStaysChangedLootGoesAndItemsFromAnotherPartitionAreRefused(@TempDir Path world) {
        onWorld(world, (server, player) -> {
            ServerLevel level = server.overworld();
            Container rolled = chest(level, new BlockPos(40, 64, 40));
            Container changed = chest(level, new BlockPos(41, 64, 40));
            // The room starts at (40, 64, 40) with size (2, 1, 1), which covers both chests at x
            // 40 and 41; both are fingerprinted with one diamond each.
            DifficultyWorldLootEvents.fingerprintRoom(level, new BlockPos(40, 64, 40), new Vec3i(2, 1, 1));
            // The melon slice is added after the fingerprint, so this chest no longer matches its
            // stamp.
            changed.setItem(1, new ItemStack(Items.MELON_SLICE));
            server.setDifficulty(Difficulty.HARD, true);
            assertFalse(rolled.isEmpty(), "untouched rolled loot is kept");
            assertTrue(changed.isEmpty(), "loot changed since it was rolled is emptied");

            ItemEntity easyDrop = new ItemEntity(level, 0.5, 64, 0.5, new ItemStack(Items.DIAMOND));
            easyDrop.getPersistentData().putString("dt_difficulty", "easy");
            // An item entity tagged "easy" in its persistent data is refused when added to a world
            // now on hard.
            assertFalse(level.addFreshEntity(easyDrop), "a drop from the easy partition is refused");

            // A chunk swept under easy loads under hard: swept on the next tick.
            Container stale = chest(level, new BlockPos(80, 64, 80));
            // Marks this chunk as swept under easy while the world is already on hard.
            level.getChunkAt(new BlockPos(80, 64, 80)).setData(ModDataAttachments.DIFFICULTY_LOOT_KEY.get(), "easy");
            NeoForge.EVENT_BUS.post(new ChunkEvent.Load(level.getChunkAt(new BlockPos(80, 64, 80))));
            // Loading the chunk does not sweep it right away.
            assertFalse(stale.isEmpty());
            server.tickServer();
            // The sweep happens on the next server tick.
            assertTrue(stale.isEmpty());
        });
    }
}
