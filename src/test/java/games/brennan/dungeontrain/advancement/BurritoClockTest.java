/*
 * Exercises the burrito clock on a live test server. Train ticks added to the global player stats
 * feed each recorded completion. A reset moves the baseline, so the next completion counts only
 * the ticks since then. A run carrying the Free Play flag records nothing. A second case seeds a
 * file at the legacy stats path and reads it back as completions. It then checks that a reset
 * rewrites the data to the current file and that deletion removes both files.
 */
package games.brennan.dungeontrain.advancement;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.mojang.authlib.GameProfile;
import games.brennan.dungeontrain.TestGame;
import games.brennan.dungeontrain.cheat.RunIntegrity;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.UUID;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.fml.loading.FMLPaths;
import org.junit.jupiter.api.Test;

class BurritoClockTest {
    @Test
    void completionsCountTrainTicksSinceTheLastResetAndCheatedRunsRecordNone() throws Exception {
        MinecraftServer server = TestGame.get().server();
        ServerPlayer player = server.login(new GameProfile(UUID.randomUUID(), "Eater"));
        UUID id = player.getUUID();
        try {
            // With no earlier reset, 100 ticks give a first completion of 100 ticks as attempt 1.
            // The expected value copies earnedAt from the result because that field is not fixed.
            GlobalPlayerStats.addTrainTicks(id, 100);
            BurritoClock.Completion first = BurritoClock.recordEarn(player);
            assertEquals(new BurritoClock.Completion(100, first.earnedAt(), 1, "normal", "1.0.0"), first);

            // The reset puts the baseline at 100. Adding 40 brings the total to 140, so the next
            // completion counts 140 - 100 = 40 ticks and is stored as attempt 2.
            BurritoClock.reset(player);
            GlobalPlayerStats.addTrainTicks(id, 40);
            assertEquals(40, BurritoClock.recordEarn(player).ticks());
            assertEquals(2, BurritoClock.completions(id, "shared").get(1).attempt());
            assertTrue(Files.readString(BurritoClock.file(id)).contains("\"attempt\":2"));

            // Putting the Free Play flag under the run-integrity key in persistent data makes
            // recordEarn return null, and the completion list stays at two entries.
            CompoundTag run = new CompoundTag();
            run.putBoolean(RunIntegrity.FREE_PLAY, true);
            player.getPersistentData().put(RunIntegrity.DATA_KEY, run);
            assertNull(BurritoClock.recordEarn(player));
            assertEquals(2, BurritoClock.completions(id, "shared").size());
        } finally {
            server.logout(player);
        }
        // Resets move only the clock's baseline, never the global total, which stays at 100 + 40 =
        // 140.
        assertEquals(140, GlobalPlayerStats.trainTicks(id));
        // When the current value (30) is below the baseline (100), elapsed returns the current
        // value instead of a negative difference.
        assertEquals(30, BurritoClock.elapsed(30, 100), "a clock that started over counts from zero");
    }

    @Test
    void aLegacyFileIsReadAndDeletedWithTheRest() throws Exception {
        UUID id = UUID.randomUUID();
        Path legacy = FMLPaths.GAMEDIR.get().resolve("dungeontrain-stats").resolve(id + "-burrito.json");
        Files.createDirectories(legacy.getParent());
        // The legacy entry holds only ticks, so the completion read back gets the defaults:
        // earnedAt 0, attempt 1 and empty strings.
        Files.writeString(legacy, "{\"profiles\":{\"shared\":{\"baseline\":5,\"completions\":[{\"ticks\":7}]}}}");
        assertEquals(new BurritoClock.Completion(7, 0, 1, "", ""), BurritoClock.completions(id, "shared").get(0));

        // resetAll writes the clock to file(id), which must be a different path from the legacy
        // one.
        BurritoClock.resetAll(id);
        assertTrue(Files.exists(BurritoClock.file(id)) && !BurritoClock.file(id).equals(legacy), "written to the new place");
        assertTrue(BurritoClock.deleteFor(id));
        assertFalse(Files.exists(legacy));
        assertEquals(0, BurritoClock.completions(id, "shared").size());
    }
}
