/*
 * Drives world-wide Free Play through real command execution, each case on its own temporary
 * world. A creative switch, a cheat command the player may run, or a loaded creative-inventory mod
 * marks the whole world and sends an announcement ending in TAIL. Only the first trigger's player
 * and cause are kept, in world data, so they survive reopening the world. Old saves are backfilled
 * once from player files that carry the Free Play flag. thirdPerson turns a cause into a sentence
 * about the named player.
 */
package games.brennan.dungeontrain.cheat;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.mojang.authlib.GameProfile;
import games.brennan.dungeontrain.TestGame;
import games.brennan.dungeontrain.world.DungeonTrainWorldData;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.List;
import java.util.UUID;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtIo;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.GameType;
import net.neoforged.bus.api.BusBuilder;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.ModList;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Each case plays on a world of its own: world-wide Free Play must never reach the shared test world. */
class PlayerFreePlayIntegrityTest {
    /**
     * Every Free Play announcement ends with this text; each expected message is a prefix followed
     * by it.
     */
    private static final String TAIL = ". Runs on this world no longer count toward records.";

    /**
     * The UUID is built from the name plus a random UUID, so two joins with the same name still
     * get different ids.
     */
    private static ServerPlayer join(MinecraftServer server, String name) {
        return server.login(new GameProfile(UUID.nameUUIDFromBytes((name + UUID.randomUUID()).getBytes(StandardCharsets.UTF_8)), name));
    }

    /**
     * Runs the line through the player's own command source, so the player's permission level
     * applies.
     */
    private static void type(MinecraftServer server, ServerPlayer player, String line) {
        server.getCommands().performPrefixedCommand(server.createCommandSourceStack(player), line);
    }

    /**
     * Returns the text of the newest chat message, or an empty string if the player has received
     * none.
     */
    private static String last(ServerPlayer player) {
        List<Component> lines = player.receivedMessages();
        return lines.isEmpty() ? "" : lines.get(lines.size() - 1).getString();
    }

    @Test
    void gameModeSwitchMakesTheWholeWorldFreePlayAndTheMarkSurvivesARestart(@TempDir Path world) {
        TestGame.onWorld(world, server -> {
            ServerPlayer dev = join(server, "Dev");
            ServerPlayer alex = join(server, "Alex");
            // The diamond is placed before Free Play starts so that a later check can show the
            // Ender Chest contents were switched.
            alex.getEnderChestInventory().setItem(0, new ItemStack(Items.DIAMOND));
            assertFalse(RunIntegrity.isCheated(alex));

            type(server, dev, "/gamemode creative");
            assertEquals(GameType.CREATIVE, dev.gameMode.getGameModeForPlayer());
            assertTrue(dev.receivedMessages().stream().anyMatch(l -> l.getString().equals("Free Play: you switched to Creative" + TAIL)));
            assertEquals("Free Play: Dev switched to Creative" + TAIL, last(alex));
            // The creative switch marks the other player as cheated, but not permanently; the /tp
            // case below is the permanent one.
            assertTrue(RunIntegrity.isCheated(alex) && !RunIntegrity.isPermanentlyCheated(alex));
            assertTrue(PlayerFreePlayIntegrity.isSource(dev) && !PlayerFreePlayIntegrity.isSource(alex));
            assertTrue(DungeonTrainWorldData.get(server.overworld()).isPlayerFreePlay());
            // Alex's Ender Chest moved to the Free Play slot; the diamond waits in the old one.
            assertTrue(alex.getEnderChestInventory().getItem(0).isEmpty());

            // A second player turning creative later changes neither the source nor the cause.
            type(server, alex, "/gamemode creative");
            assertTrue(PlayerFreePlayIntegrity.isSource(dev));
            assertEquals("Dev switched to Creative", PlayerFreePlayIntegrity.cause().getString());
        });
        // Outside onWorld no world is loaded, so the static query reports false.
        assertFalse(PlayerFreePlayIntegrity.isWorldFreePlay());
        // Reopening the same directory reads the stored mark and cause back, and a player joining
        // for the first time is cheated on arrival.
        TestGame.onWorld(world, server -> {
            assertTrue(PlayerFreePlayIntegrity.isWorldFreePlay());
            assertEquals("Dev switched to Creative", PlayerFreePlayIntegrity.cause().getString());
            assertTrue(RunIntegrity.isCheated(join(server, "Newcomer")));
        });
    }

    @Test
    void cheatCommandsCountOnlyWhenThePlayerMayRunThem(@TempDir Path world) {
        TestGame.onWorld(world, server -> {
            ServerPlayer dev = join(server, "Dev");
            // At permission level 0 the command is refused, and a refused command must not mark
            // the player.
            server.getCommands().performPrefixedCommand(new CommandSourceStack(server, dev, 0, dev::sendSystemMessage), "/tp 1 2 3");
            assertFalse(RunIntegrity.isCheated(dev), "a refused command is no cheat");

            // Through the player's own source the teleport runs (Y becomes 2.0), so it counts and
            // marks the player permanently.
            type(server, dev, "/tp 1 2 3");
            assertEquals(2.0, dev.getY());
            // The announcement is not the newest message; one more message arrives after it.
            assertEquals("Free Play: you used /tp" + TAIL, dev.receivedMessages().get(dev.receivedMessages().size() - 2).getString());
            assertTrue(RunIntegrity.isPermanentlyCheated(dev));
            // A later creative switch is a second trigger and must leave the /tp cause in place.
            type(server, dev, "/gamemode spectator");
            assertEquals("Dev used /tp", PlayerFreePlayIntegrity.cause().getString(), "the first trigger's cause stands");
        });
    }

    @Test
    void creativeInventoryModMakesEveryRunFreePlay(@TempDir Path world) {
        // Registers a mod container under this id and maps it to a display name, so a
        // creative-inventory mod is found when a player joins. The finally block removes the
        // mapping again.
        ModList.get().add(new ModContainer("testcreativeinventory", BusBuilder.builder().build()));
        RunIntegrity.CREATIVE_INVENTORY_MODS.put("testcreativeinventory", "Test Creative Inventory");
        try {
            TestGame.onWorld(world, server -> {
                ServerPlayer dev = join(server, "Dev");
                // The announcement is the player's very first message, sent as the player joins.
                assertEquals("Free Play: you used Test Creative Inventory" + TAIL, dev.receivedMessages().get(0).getString());
                assertEquals("Dev used Test Creative Inventory", PlayerFreePlayIntegrity.cause().getString());
            });
        } finally {
            RunIntegrity.CREATIVE_INVENTORY_MODS.remove("testcreativeinventory");
        }
    }

    @Test
    void backfillMarksAnOldSaveOnceAndOnlyOnce(@TempDir Path old, @TempDir Path fresh) throws Exception {
        // Builds player data with the Free Play flag nested under NeoForgeData and the
        // run-integrity key, the layout the backfill reads from playerdata files.
        CompoundTag run = new CompoundTag();
        run.putBoolean(RunIntegrity.FREE_PLAY, true);
        CompoundTag data = new CompoundTag();
        data.put(RunIntegrity.DATA_KEY, run);
        CompoundTag player = new CompoundTag();
        player.put("NeoForgeData", data);
        NbtIo.writeCompressed(player, old.resolve("playerdata").resolve(UUID.randomUUID() + ".dat"));
        // The backfill finds the flagged file but no triggering player or cause, so it uses the
        // generic cause text.
        TestGame.onWorld(old, server -> {
            assertTrue(PlayerFreePlayIntegrity.isWorldFreePlay());
            assertEquals("a player on this world went Free Play", PlayerFreePlayIntegrity.cause().getString());
        });

        // A world whose backfill already ran is not probed again.
        TestGame.onWorld(fresh, server -> assertFalse(PlayerFreePlayIntegrity.isWorldFreePlay()));
        // This flagged file is written only after that first opening, so the next opening leaves
        // the world unmarked.
        NbtIo.writeCompressed(player, fresh.resolve("playerdata").resolve(UUID.randomUUID() + ".dat"));
        TestGame.onWorld(fresh, server -> assertFalse(PlayerFreePlayIntegrity.isWorldFreePlay()));
    }

    @Test
    void thirdPersonNamesTheTriggerOrFallsBack() {
        // A known command cause becomes "name used command". Any other component, or null, falls
        // back to "name went Free Play".
        assertEquals("Ann used /give", PlayerFreePlayIntegrity.thirdPerson("Ann",
            Component.translatable("chat.dungeontrain.free_play.cause.command", "/give")).getString());
        assertEquals("Ann went Free Play", PlayerFreePlayIntegrity.thirdPerson("Ann", Component.literal("odd")).getString());
        assertEquals("Ann went Free Play", PlayerFreePlayIntegrity.thirdPerson("Ann", null).getString());
    }
}
