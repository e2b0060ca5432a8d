/*
 * Checks the client setup's effects through the game as the launcher loads it. Chat link commands
 * open settings or start ffmpeg. The mod list's config button opens settings, where taps at screen
 * coordinates switch tabs and step rows, and changes are written to the client config file. It
 * also covers scrolling, the Free Play Ender Chest screen, survey bug reports reaching the relay,
 * and the Distant Horizons attic lookup. Tests share one game, so each closes its screen and
 * restores any setting it changed.
 */
package games.brennan.dungeontrain.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.mojang.authlib.GameProfile;
import games.brennan.discordpresence.client.SurveySubmitClientHook;
import games.brennan.dungeontrain.TestGame;
import games.brennan.dungeontrain.compat.DistantHorizonsSunkAttic;
import games.brennan.dungeontrain.config.ClientDisplayConfig;
import games.brennan.dungeontrain.config.LiveFeedClientConfig;
import games.brennan.dungeontrain.mixin.client.ChatComponentAccessor;
import games.brennan.dungeontrain.portal.PortalTwinSpace;
import games.brennan.dungeontrain.worldgen.legacy.preset.AmplifiedDrop;
import java.awt.image.BufferedImage;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.UUID;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.main.Main;
import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Blocks;
import net.neoforged.fml.loading.FMLPaths;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.player.PlayerInteractEvent;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The client setup's jobs, through the mod as the launcher loads it. */
class DungeonTrainClientTest {

    /**
     * Reads every message in the client chat through a mixin accessor and returns their plain
     * text.
     */
    private static List<String> clientChat() {
        return ((ChatComponentAccessor) Minecraft.getInstance().gui.getChat()).dungeontrain$getAllMessages().stream()
            .map(m -> m.content().getString()).toList();
    }

    @Test
    void clickedChatLinksReachTheHandlersRegisteredAtSetup() {
        Main game = TestGame.get();
        // The live-options link opens the settings screen with the STREAM tab selected.
        game.run("/dungeontrain_click live-options");
        assertInstanceOf(DungeonTrainSettingsScreen.class, Minecraft.getInstance().screen);
        assertEquals(ClientOptionsTab.STREAM, ClientOptionsTab.active());
        Minecraft.getInstance().setScreen(null);
        game.run("/dungeontrain_click ffmpeg install");
        // Either the install-start message or the ready message counts.
        assertTrue(clientChat().stream().anyMatch(l -> l.startsWith("Installing ffmpeg") || l.startsWith("ffmpeg is ready")));
        // An enabled stencil buffer shows that the work queued during setup has already run.
        assertTrue(Minecraft.getInstance().getMainRenderTarget().isStencilEnabled(), "the enqueued setup work ran");
    }

    @Test
    void theModsListConfigButtonOpensTheSettingsWithTheChosenTabsRows() throws Exception {
        Main game = TestGame.get();
        game.run("config");
        DungeonTrainSettingsScreen screen = assertInstanceOf(DungeonTrainSettingsScreen.class, Minecraft.getInstance().screen);
        // Taps use screen coordinates; this one lands on the TRAIN tab.
        game.run("tap 200 32");
        assertEquals(ClientOptionsTab.TRAIN, ClientOptionsTab.active());
        assertTrue(screen.rows().contains(ClientOptionsTab.Row.WIND_EFFECTS));
        int tier = ClientDisplayConfig.getWindScreenEffects();
        // The wind row steps through 7 tiers and wraps, so after tier 6 comes 0. The old tier is
        // put back afterwards.
        game.run("tap 390 84");
        assertEquals((tier + 1) % 7, ClientDisplayConfig.getWindScreenEffects(), "the wind effects row steps its tier");
        ClientDisplayConfig.setWindScreenEffects(tier);
        assertTrue(screen.rows().contains(ClientOptionsTab.Row.CATCH_UP_BURST), "single-player may change the train's settings");
        // Switches to the Stream tab and taps its Livestream row. The finally block turns
        // streaming off again, because the change persists in the toml file.
        game.run("tap 260 32");
        game.run("tap 390 50");
        try {
            assertTrue(LiveFeedClientConfig.streamingEnabled(), "the Livestream row turns it on");
            assertTrue(Files.readString(FMLPaths.CONFIGDIR.get().resolve("dungeontrain-client.toml")).contains("livestream = true"));
        } finally {
            LiveFeedClientConfig.LIVESTREAM.set(false);
        }
        Minecraft.getInstance().setScreen(null);
    }

    @Test
    void theAccountTabShowsItsTwoRowsAndATallTabScrollsToItsLastRows() {
        Main game = TestGame.get();
        game.run("config");
        DungeonTrainSettingsScreen screen = assertInstanceOf(DungeonTrainSettingsScreen.class, Minecraft.getInstance().screen);
        game.run("tap 30 32");
        // TRANSLATE is on the General tab because an en_us reader has a translate target.
        assertTrue(screen.rows().contains(ClientOptionsTab.Row.TRANSLATE), "an en_us reader has a translate target");
        game.run("tap 90 32");
        assertEquals(List.of(ClientOptionsTab.Row.DISCORD_ACCOUNT, ClientOptionsTab.Row.TWITCH_ACCOUNT), screen.rows());
        assertTrue(drawnItems(screen).contains(Items.PURPLE_DYE), "the Twitch row's icon");
        game.run("tap 260 32");
        // Tinted glass is the icon of the Stream tab's last row, which is drawn only after a
        // downward scroll (negative amount) brings it on screen.
        assertFalse(drawnItems(screen).contains(Items.TINTED_GLASS), "the Stream tab's last row is below the screen");
        game.run("scroll 200 120 -10");
        assertTrue(drawnItems(screen).contains(Items.TINTED_GLASS));
        Minecraft.getInstance().setScreen(null);
    }

    /**
     * Renders the screen into a 240-pixel-high image and lists the items drawn, which shows which
     * rows are visible.
     */
    private static List<Item> drawnItems(DungeonTrainSettingsScreen screen) {
        GuiGraphics g = new GuiGraphics(new BufferedImage(Minecraft.GUI_WIDTH, 240, BufferedImage.TYPE_INT_ARGB));
        screen.render(g, 0, 0, 0);
        return g.items().stream().map(ItemStack::getItem).toList();
    }

    @Test
    void aFreePlayPlayerOpeningAnEnderChestGetsTheFreePlayScreen(@TempDir Path world) {
        TestGame.onWorld(world, server -> {
            ServerPlayer alex = server.login(new GameProfile(UUID.randomUUID(), "Alex"));
            BlockPos pos = new BlockPos(2, 70, 2);
            // Flag 3 both updates neighbours and sends the change to clients.
            alex.level().setBlock(pos, Blocks.ENDER_CHEST.defaultBlockState(), 3);
            // Posts the right-click event directly, then runs queued client tasks so any screen it
            // asks for has opened before the check.
            NeoForge.EVENT_BUS.post(new PlayerInteractEvent.RightClickBlock(alex, InteractionHand.MAIN_HAND, pos));
            Minecraft.getInstance().runTasks();
            assertNull(Minecraft.getInstance().screen, "a player who never cheated opens the one shared chest");
            server.getCommands().performPrefixedCommand(server.createCommandSourceStack(alex), "/gamemode creative");
            NeoForge.EVENT_BUS.post(new PlayerInteractEvent.RightClickBlock(alex, InteractionHand.MAIN_HAND, pos));
            Minecraft.getInstance().runTasks();
            // After the creative switch, the same chest opens a Free Play screen titled for
            // Creative, still backed by the player's Ender Chest inventory.
            FreePlayEnderChestScreen screen = assertInstanceOf(FreePlayEnderChestScreen.class, Minecraft.getInstance().screen);
            assertEquals("Ender Chest (Creative)", screen.getTitle().getString());
            assertEquals(alex.getEnderChestInventory(), screen.getMenu().getContainer());
            Minecraft.getInstance().setScreen(null);
        });
    }

    @Test
    void aLowScoredBugReportShipsTheClientLogAndEveryReportIsAnsweredInChat() throws Exception {
        Main game = TestGame.get();
        Path log = FMLPaths.GAMEDIR.get().resolve("logs/latest.log");
        Files.createDirectories(log.getParent());
        Files.writeString(log, "the client log\n");
        // Counts the bug logs the relay already holds, since the shared game may have sent some
        // earlier.
        int before = game.relay().support().bugLogs().size();
        // A bug report scored 4 ships no log but offers a button to send it. The fun survey ships
        // nothing. The report scored 1 sends the log right away.
        SurveySubmitClientHook.submit("bug_report", 4);
        SurveySubmitClientHook.submit("fun", 1);
        assertTrue(clientChat().contains("Thanks for the bug report! [Send my log]"));
        SurveySubmitClientHook.submit("bug_report", 1);
        assertTrue(clientChat().contains("Thanks for the bug report! Your log was sent."));
        // Polls up to 100 × 50 ms for the upload, then waits another 200 ms so a second upload
        // would also have arrived before the count.
        for (int i = 0; i < 100 && game.relay().support().bugLogs().size() == before; i++) Thread.sleep(50);
        Thread.sleep(200);
        assertEquals(before + 1, game.relay().support().bugLogs().size(), "only the low-scored bug report ships");
        assertEquals("the client log\n", game.relay().support().bugLogs().get(before).get("log").getAsString());
        assertEquals("Dev", game.relay().support().bugLogs().get(before).get("name").getAsString());
    }

    @Test
    void withDistantHorizonsTheClientResolvesTheSunkAttic() {
        Main game = TestGame.get();
        // The test overworld has an active amplified drop. Chunk 0 resolves to the attic
        // PortalTwinSpace computes from the drop and the max build height; chunk 100 is past the
        // sunk zone and gives null.
        AmplifiedDrop drop = AmplifiedDrop.of(game.server().overworld());
        assertTrue(drop.active());
        assertEquals(PortalTwinSpace.amplifiedAttic(drop, game.server().overworld().getMaxBuildHeight()),
            DistantHorizonsSunkAttic.atticForChunk(new Object(), 0));
        assertNull(DistantHorizonsSunkAttic.atticForChunk(new Object(), 100), "past the sunk zone");
    }
}
