/*
 * Checks that a player idle for five minutes of ticks is marked AFK and refused the mod's own
 * advancements, and that each refusal is logged in a player attachment saved with the player. Also
 * checks that looking around or running a command counts as input and lifts the gate.
 */
package games.brennan.dungeontrain.advancement;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.mojang.authlib.GameProfile;
import games.brennan.dungeontrain.TestGame;
import games.brennan.dungeontrain.event.PlayerActivityTracker;
import java.util.UUID;
import net.minecraft.advancements.AdvancementHolder;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import org.junit.jupiter.api.Test;

class AfkAdvancementGateTest {
    /**
     * Looks up a loaded advancement on the shared server. The profile test imports this helper
     * too.
     */
    static AdvancementHolder advancement(String id) {
        return TestGame.get().server().getAdvancements().get(ResourceLocation.parse(id));
    }

    /**
     * Reads the refusal log from the player's saved data under the attachments tag, so the test
     * sees what would be written to the player file.
     */
    private static ListTag refused(ServerPlayer player) {
        return player.saveData().getCompound("neoforge:attachments").getCompound("dungeontrain:afk_life_stats")
            .getList("refused", Tag.TAG_STRING);
    }

    @Test
    void afkPlayersAreRefusedDungeonTrainAchievementsAndTheRefusalIsLogged() {
        MinecraftServer server = TestGame.get().server();
        ServerPlayer player = server.login(new GameProfile(UUID.randomUUID(), "Idler"));
        AdvancementHolder killer = advancement("dungeontrain:test/killer");
        // Both holders reuse the killer's definition under other ids, so the id alone decides
        // whether the gate applies to them.
        AdvancementHolder exempt = new AdvancementHolder(ResourceLocation.parse("dungeontrain:enchiridion/candid"), killer.value());
        AdvancementHolder vanilla = new AdvancementHolder(ResourceLocation.parse("minecraft:story/killer"), killer.value());
        try {
            TestGame.get().tick(10);
            assertFalse(PlayerActivityTracker.isAfk(player));
            // 5 * 60 * 20 + 1 is 6001 ticks, one past five minutes at 20 ticks a second, so the
            // player must now count as AFK.
            TestGame.get().tick(5 * 60 * 20 + 1);
            assertTrue(PlayerActivityTracker.isAfk(player));

            assertFalse(player.getAdvancements().award(killer, "kill"));
            assertFalse(player.getAdvancements().award(advancement("dungeontrain:test/hoarder"), "have"));
            // Each refused grant adds one entry in order, so the killer, refused first, sits at
            // index 0.
            assertEquals(2, refused(player).size());
            assertEquals("dungeontrain:test/killer", refused(player).getString(0));
            // Hidden, exempt and other mods' advancements pass.
            assertTrue(player.getAdvancements().award(advancement("dungeontrain:test/hidden"), "kill"));
            assertTrue(player.getAdvancements().award(exempt, "kill"));
            assertTrue(player.getAdvancements().award(vanilla, "kill"));
            // Grants that pass the gate add nothing to the log.
            assertEquals(2, refused(player).size());

            // Looking around is input: the grant goes through.
            player.setYRot(90);
            // One tick lets the change in rotation register as activity before the next award.
            TestGame.get().tick(1);
            assertTrue(player.getAdvancements().award(killer, "kill"));
            assertTrue(player.getAdvancements().getOrStartProgress(killer).isDone());
            assertEquals("Idler has made the advancement [Killer]",
                player.receivedMessages().get(player.receivedMessages().size() - 1).getString());
        } finally {
            server.logout(player);
        }
    }

    @Test
    void aCommandIsInputAndTheAfkRefusalLogIsSavedWithThePlayer() {
        MinecraftServer server = TestGame.get().server();
        ServerPlayer player = server.login(new GameProfile(UUID.randomUUID(), "Typist"));
        try {
            TestGame.get().tick(5 * 60 * 20 + 1);
            assertTrue(PlayerActivityTracker.isAfk(player));
            assertFalse(player.getAdvancements().award(advancement("dungeontrain:test/killer"), "kill"));
            // Even an unknown command counts as input and clears AFK.
            server.getCommands().performPrefixedCommand(server.createCommandSourceStack(player), "/nosuchcommand");
            assertFalse(PlayerActivityTracker.isAfk(player));
        } finally {
            server.logout(player);
        }
        // Logging in again with the same profile reloads the player file, so the one earlier
        // refusal must still be there.
        ServerPlayer back = server.login(player.getGameProfile());
        try {
            assertEquals(1, refused(back).size(), "the refusal log came back from the player file");
        } finally {
            server.logout(back);
        }
    }
}
