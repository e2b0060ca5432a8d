/*
 * Checks how granted advancement criteria are kept per player in files outside the world, filed
 * under a profile key, and replayed on a later join. The first test grants, logs out, flushes and
 * reads the shared file, then logs back in and revokes. The second turns on the isolated
 * difficulty stash so that a hard-difficulty grant goes to its own file. The third reads a broken
 * file. All tests use one running game, so each logs its player out and puts settings back in
 * finally.
 */
package games.brennan.dungeontrain.advancement;

import static games.brennan.dungeontrain.advancement.AfkAdvancementGateTest.advancement;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.mojang.authlib.GameProfile;
import games.brennan.dungeontrain.TestGame;
import games.brennan.dungeontrain.config.DungeonTrainConfig;
import java.nio.file.Files;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import net.minecraft.advancements.AdvancementHolder;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.Difficulty;
import org.junit.jupiter.api.Test;

class AdvancementProfilesTest {
    @Test
    void grantsAreStoredOutsideTheWorldAndReplayedOnTheNextJoin() {
        MinecraftServer server = TestGame.get().server();
        AdvancementHolder killer = advancement("dungeontrain:test/killer");
        GameProfile profile = new GameProfile(UUID.randomUUID(), "Traveller");
        ServerPlayer player = server.login(profile);
        player.getAdvancements().award(killer, "kill");
        // A command grant of the hidden test advancement does complete it, but the assertion below
        // expects it to be left out of the shared file.
        server.getCommands().performPrefixedCommand(server.createCommandSourceStack(TestGame.get().player()),
            "/advancement grant Traveller only dungeontrain:test/hidden");
        assertTrue(player.getAdvancements().getOrStartProgress(advancement("dungeontrain:test/hidden")).isDone());
        server.logout(player);
        // The file checks that follow expect the file to exist only after this flush.
        GlobalCriteriaProgress.flush();
        assertTrue(Files.isRegularFile(GlobalCriteriaProgress.file(profile.getId(), "shared")));
        assertEquals(Map.of(killer.id(), Set.of("kill")), GlobalCriteriaProgress.read(profile.getId(), "shared"),
            "a hidden grant proves nothing and is not credited");

        // Logging in again with the same profile must bring the kill criterion back from the file,
        // and revoking it then empties the shared record.
        ServerPlayer back = server.login(profile);
        try {
            assertTrue(back.getAdvancements().getOrStartProgress(killer).isDone(), "replayed on join");
            back.getAdvancements().revoke(killer, "kill");
            assertEquals(Map.of(), GlobalCriteriaProgress.read(profile.getId(), "shared"));
        } finally {
            server.logout(back);
        }
    }

    @Test
    void isolatedDifficultiesKeepProfilesApartInTheirOwnFiles() {
        MinecraftServer server = TestGame.get().server();
        AdvancementHolder killer = advancement("dungeontrain:test/killer");
        ServerPlayer player = server.login(new GameProfile(UUID.randomUUID(), "Hardcore"));
        // With the stash on, the profile key follows the server difficulty, so HARD gives the key
        // "hard".
        DungeonTrainConfig.DIFFICULTY_ISOLATED_STASH.set(true);
        try {
            server.setDifficulty(Difficulty.HARD, true);
            assertEquals("hard", AdvancementProfiles.currentKey(player));
            player.getAdvancements().award(killer, "kill");
            assertEquals(Set.of("kill"), GlobalCriteriaProgress.criteria(player.getUUID(), "hard", killer.id()));
            assertFalse(GlobalCriteriaProgress.read(player.getUUID(), "normal").containsKey(killer.id()));
            // A difficulty other than normal adds its key to the file name, while normal keeps the
            // plain UUID name.
            assertEquals(player.getUUID() + ".hard.criteria.json", GlobalCriteriaProgress.fileName(player.getUUID(), "hard"));
            assertEquals(player.getUUID() + ".criteria.json", GlobalCriteriaProgress.fileName(player.getUUID(), "normal"));
            // The call returns true only when it removed something, so the second call finds
            // nothing and returns false.
            assertTrue(GlobalCriteriaProgress.removeEverywhere(player.getUUID(), killer.id()));
            assertFalse(GlobalCriteriaProgress.removeEverywhere(player.getUUID(), killer.id()));
        } finally {
            // This is reset in finally so that later tests on the shared server see the stash off
            // and the difficulty back at normal.
            DungeonTrainConfig.DIFFICULTY_ISOLATED_STASH.set(false);
            server.setDifficulty(Difficulty.NORMAL, true);
            server.logout(player);
        }
    }

    @Test
    void aCorruptProgressFileReadsAsNoProgressAndDeleteClearsEveryPartition() throws Exception {
        UUID id = UUID.randomUUID();
        // The file is written by hand with text that does not parse. Reading it gives no progress,
        // yet hasAny still counts the file until deleteFor removes it.
        Files.createDirectories(GlobalCriteriaProgress.file(id, "easy").getParent());
        Files.writeString(GlobalCriteriaProgress.file(id, "easy"), "{not json");
        assertEquals(Map.of(), GlobalCriteriaProgress.read(id, "easy"));
        assertTrue(GlobalCriteriaProgress.hasAny(id));
        assertTrue(GlobalCriteriaProgress.deleteFor(id));
        assertFalse(GlobalCriteriaProgress.hasAny(id));
    }
}
