/*
 * Drives the wind through real client ticks of the test game with the player boarded on the train,
 * then checks the tick's debug frame from WindDebugState. The checks cover the push on the player,
 * what shelters or exempts a player, the screen streaks, the sound loops, streak and snow
 * particles, the debug HUD and the reset at logout. Each test boards through onCarriage before it
 * reads frame(). Settings and world changes carry over between tests, so tests undo their block
 * and weather changes in finally blocks, and restore puts back player flags, wind options and
 * boarding after each test.
 */
package games.brennan.dungeontrain.client.wind;

import static org.junit.jupiter.api.Assertions.*;

import games.brennan.dungeontrain.TestGame;
import games.brennan.dungeontrain.config.ClientDisplayConfig;
import games.brennan.dungeontrain.mixin.client.windy.WindyParticleAccessor;
import games.brennan.dungeontrain.train.TrainBoarding;
import games.brennan.dungeontrain.train.Trains;
import games.brennan.dungeontrain.wind.TrainExposure;
import java.awt.image.BufferedImage;
import java.io.IOException;
import java.nio.file.Path;
import javax.imageio.ImageIO;
import net.minecraft.client.Minecraft;
import net.minecraft.client.main.Main;
import net.minecraft.client.resources.sounds.AbstractTickableSoundInstance;
import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.client.event.ClientPlayerNetworkEvent;
import net.neoforged.neoforge.common.NeoForge;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import xyz.bonfiremc.windy.Windy;
import xyz.bonfiremc.windy.particle.WindParticle;

/** The wind's client loop, run by the game's client ticks with the player on the train the world starts with. */
class WindClientEventsTest {

    /**
     * TestGame.get() supplies the game every test uses, so a change one test leaves behind is seen
     * by the next.
     */
    private final Main game = TestGame.get();
    private final ServerPlayer player = game.player();

    /** Puts the player in the middle of the train's first carriage group, at rest, and lets the wind blow. */
    private void onCarriage(int ticks) {
        TrainBoarding.board(player);
        // If boarding finds no carriage yet, it ticks 20 times and boards again so there is a
        // train to stand on.
        if (Trains.allCarriages(game.server().overworld()).isEmpty()) {
            game.tick(20);
            TrainBoarding.board(player);
        }
        // Closes any open screen and zeroes the client player's motion, so the push measured later
        // starts from rest.
        Minecraft.getInstance().setScreen(null);
        Minecraft.getInstance().player.setDeltaMovement(Vec3.ZERO);
        game.tick(ticks);
    }

    /**
     * Latest per-tick wind frame; null when the loop did not run that tick, as in the dimensional
     * carriage.
     */
    private static WindDebugState.Frame frame() {
        return WindDebugState.frame();
    }

    /**
     * Undoes every toggle a test may leave: sneaking off, flying off, directional wind on, wind
     * volume 1.0, screen effects 3, then boards again.
     */
    @AfterEach
    void restore() {
        var me = Minecraft.getInstance().player;
        me.setShiftKeyDown(false);
        me.getAbilities().flying = false;
        Windy.directionalWind = true;
        ClientDisplayConfig.WIND_VOLUME.set(1.0);
        ClientDisplayConfig.WIND_SCREEN_EFFECTS.set(3);
        TrainBoarding.board(player);
    }

    @Test
    void anExposedPlayerOnTheTrainIsPushedAlongTheWind() {
        onCarriage(1);
        double z = player.getZ();
        game.tick(20);
        assertTrue(frame().overTrain());
        assertEquals(TrainExposure.Result.EXPOSED, frame().exposure());
        assertTrue(frame().applied() > 0);
        // Standing on the ground, the applied push equals the wind's strength to within 1e-12.
        assertEquals(frame().now().strength(), frame().applied(), 1e-12, "on the ground the whole push");
        // Twenty ticks of crosswind must carry the player more than 0.02 blocks along +Z.
        assertTrue(player.getZ() - z > 0.02, "the crosswind moved the player toward +Z");
        assertTrue(WindFeel.felt() > 0);
    }

    @Test
    void sneakingBracesAndExemptPlayersAreNotPushed() {
        onCarriage(2);
        var me = Minecraft.getInstance().player;
        me.setShiftKeyDown(true);
        game.tick(1);
        // Sneaking scales the push to 30% of the current strength. With strength 0.5 the applied
        // value is 0.15.
        assertEquals(0.3 * frame().now().strength(), frame().applied(), 1e-12);
        me.setShiftKeyDown(false);

        me.getAbilities().flying = true;
        game.tick(1);
        // A skip gives its reason as a string, with zero push and zero wind felt.
        assertEquals("flying", frame().skip());
        assertEquals(0, frame().applied());
        assertEquals(0, WindFeel.windOnYou());
        me.getAbilities().flying = false;

        // Set straight on the player: the /gamemode command would make the shared world Free Play.
        player.gameMode.changeGameModeForPlayer(GameType.SPECTATOR);
        game.tick(1);
        assertEquals("spectator", frame().skip());
        player.gameMode.changeGameModeForPlayer(GameType.SURVIVAL);
    }

    @Test
    void inThePortalTwinSpaceThereIsNoWind() {
        onCarriage(1);
        // Two blocks under the overworld's build limit, over the origin, is the portal twin space,
        // so the loop writes no frame at all.
        player.setPos(0.5, game.server().overworld().getMaxBuildHeight() - 2, 0.5);
        game.tick(1);
        assertNull(frame());
        assertEquals("in a dimensional carriage: no wind", WindDebugState.idleReason());
    }

    @Test
    void coverOnTheCarriageShelters() {
        onCarriage(1);
        var sub = TrainExposure.subLevelUnder(Minecraft.getInstance().level, Minecraft.getInstance().player);
        // The point 3 blocks above the player is turned into the carriage plot's coordinates, so
        // the roof block goes into the carriage itself.
        org.joml.Vector3d head = sub.toPlot(new org.joml.Vector3d(player.getX(), player.getY() + 3, player.getZ()));
        BlockPos roof = BlockPos.containing(head.x, head.y, head.z);
        game.server().overworld().setBlock(roof, Blocks.STONE.defaultBlockState(), 3);
        try {
            game.tick(1);
            assertEquals(TrainExposure.Result.UNDER_COVER, frame().exposure());
            assertEquals(0, frame().applied());
        } finally {
            game.server().overworld().setBlock(roof, Blocks.AIR.defaultBlockState(), 3);
        }
    }

    @Test
    void offTheTrainOpenGroundIsExposedButWaterAndWallsUpwindAreNot() {
        onCarriage(1);
        var level = game.server().overworld();
        // At x = -199.5 the player is before the start, where the wind is calm. Adding 400 moves
        // them to x = 200.5 on open ground.
        player.setPos(-199.5, 64, 100.5);
        game.tick(1);
        assertFalse(frame().overTrain());
        assertEquals(TrainExposure.Result.NOT_ON_TRAIN, frame().exposure(), "before the start the wind is calm");

        player.setPos(player.getX() + 400, 64, 100.5);
        game.tick(1);
        assertEquals(TrainExposure.Result.EXPOSED, frame().exposure());
        assertTrue(frame().applied() > 0);

        BlockPos feet = BlockPos.containing(player.getX(), 64, 100.5);
        // Water at the feet skips the push with the reason "in water"; the block is cleared again
        // straight after.
        level.setBlock(feet, Blocks.WATER.defaultBlockState(), 3);
        game.tick(1);
        assertEquals("in water", frame().skip());
        level.setBlock(feet, Blocks.AIR.defaultBlockState(), 3);

        // A wall one block upwind (the wind blows toward +Z here).
        for (int dx = -1; dx <= 1; dx++) level.setBlock(feet.offset(dx, 0, -1), Blocks.STONE.defaultBlockState(), 3);
        // The three stone blocks at z - 1, for dx from -1 to 1, stand upwind of the feet, so the
        // player is in the lee.
        game.tick(1);
        assertEquals(TrainExposure.Result.IN_LEE, frame().exposure());
        for (int dx = -1; dx <= 1; dx++) level.setBlock(feet.offset(dx, 0, -1), Blocks.AIR.defaultBlockState(), 3);
    }

    @Test
    void theScreenStreaksFollowTheWindEffectsOption(@TempDir Path dir) throws Exception {
        onCarriage(20);
        // With effects at 0 no streak pixel appears in 10 frames. At 6 the option must also reach
        // the config, and streaks must show within 100 frames.
        WindEffectsOption.valueOnly().set(0);
        assertEquals(0, brightPixels(dir.resolve("off.png"), 10));
        WindEffectsOption.valueOnly().set(6);
        assertEquals(6, ClientDisplayConfig.getWindScreenEffects());
        assertTrue(brightPixels(dir.resolve("six.png"), 100) > 0);
    }

    /** Pixels in the top of the screen lighter than its plain backdrop: the streaks, in the first of up to {@code frames} frames 100 ms apart that has any. */
    private int brightPixels(Path file, int frames) throws IOException, InterruptedException {
        int n = 0;
        // Stops at the first frame that has any bright pixel, or after the given number of frames.
        for (int i = 0; i < frames && n == 0; i++) {
            game.shot(file);
            Thread.sleep(100);
            BufferedImage image = ImageIO.read(file.toFile());
            // Converts 100 GUI pixels into screen rows; at GUI scale 2 it scans rows 0 to 199.
            int scale = (int) Minecraft.getInstance().getWindow().getGuiScale();
            for (int y = 0; y < 100 * scale; y++) {
                // Only the red channel is tested; a red value above 0x90 counts as a streak pixel.
                for (int x = 0; x < image.getWidth(); x++) if ((image.getRGB(x, y) >> 16 & 0xFF) > 0x90) n++;
            }
        }
        return n;
    }

    @Test
    void theWindLoopsPlayScaledByTheWindVolume() {
        onCarriage(40);
        // Counts the tickable loops that play the elytra flying sound, which the wind uses for
        // breeze, gust and buffet.
        var loops = Minecraft.getInstance().getSoundManager().playing().stream()
            .filter(s -> s instanceof AbstractTickableSoundInstance t && t.getSound() == SoundEvents.ELYTRA_FLYING)
            .map(s -> (AbstractTickableSoundInstance) s).toList();
        assertEquals(3, loops.size(), "breeze, gust and the buffet while pushed");
        assertTrue(loops.get(0).getVolume() > 0.05);
        // After the wind volume is set to 0, the loops get 60 ticks to fall below 0.01.
        ClientDisplayConfig.WIND_VOLUME.set(0.0);
        game.tick(60);
        for (AbstractTickableSoundInstance loop : loops) assertTrue(loop.getVolume() < 0.01);
    }

    @Test
    void windysStreaksRideTheTrainAndCloudStreaksStandInWithoutIt() {
        onCarriage(20);
        assertTrue(frame().windyHook());
        assertEquals(WindyDrive.strength(), Windy.strength());
        assertTrue(WindyDrive.trainVx() > 0.2, "the carriage's speed");
        var streaks = Minecraft.getInstance().particleEngine.particles().stream()
            .filter(p -> p instanceof WindParticle).map(p -> (WindParticle) p).toList();
        // The lower of WindyDrive's two velocityX values is the streak speed without the train.
        // The last streak must exceed it by more than 0.2.
        double own = Math.min(WindyDrive.velocityX(false), WindyDrive.velocityX(true));
        assertTrue(streaks.get(streaks.size() - 1).dungeontrain$getXd() > own + 0.2, "a new streak carries the train's speed");

        // With directional wind off, the hook lapses after HOOK_TICKS plus 5 ticks, and 55 more
        // ticks let cloud particles take over the streaks.
        Windy.directionalWind = false;
        onCarriage((int) WindyPresence.HOOK_TICKS + 5);
        assertFalse(frame().windyHook());
        onCarriage(55);
        assertTrue(Minecraft.getInstance().particleEngine.particles().stream().anyMatch(p -> p.options == ParticleTypes.CLOUD));
    }

    @Test
    void snowflakesBlowWhileItSnows() {
        // Set straight on the level: the /weather command would make the shared world Free Play.
        var level = game.server().overworld();
        // Sets clear time 0, weather time 6000, raining on and thunder off; rain in a cold place
        // falls as snow.
        level.setWeatherParameters(0, 6000, true, false);
        try {
            onCarriage(40);
            assertTrue(snowflakes() > 0);
            double driftX = AmbientWind.driftX(), driftZ = AmbientWind.driftZ();
            assertTrue(Math.hypot(driftX, driftZ) > 0.01);
            for (var flake : Minecraft.getInstance().particleEngine.particles()) {
                if (flake.options != ParticleTypes.SNOWFLAKE) continue;
                WindyParticleAccessor v = (WindyParticleAccessor) flake;
                // Projects each flake's velocity onto the drift, scaled by the drift's squared
                // length. For a drift of (0.1, 0), a flake at xd 0.1 gives 1.0.
                double along = (v.dungeontrain$getXd() * driftX + v.dungeontrain$getZd() * driftZ) / (driftX * driftX + driftZ * driftZ);
                assertEquals(1.0, along, 0.3, "each flake drifts with the shown wind");
            }
            // Clears the weather, and 61 ticks later no snowflake may remain.
            level.setWeatherParameters(6000, 0, false, false);
            game.tick(61);
            assertEquals(0, snowflakes());
        } finally {
            // Clears the weather again even after a failure, so other tests see no snow.
            level.setWeatherParameters(6000, 0, false, false);
        }
    }

    private static long snowflakes() {
        return Minecraft.getInstance().particleEngine.particles().stream().filter(p -> p.options == ParticleTypes.SNOWFLAKE).count();
    }

    @Test
    void f3And8ShowAndHideTheDebugHud(@TempDir Path dir) throws IOException {
        // Screen effects at 0 keep streaks out of the screenshot taken below.
        ClientDisplayConfig.WIND_SCREEN_EFFECTS.set(0);
        onCarriage(5);
        game.keys("8");
        assertFalse(WindDebugState.visible(), "8 alone is not the toggle");
        game.keys("f3", "8");
        assertTrue(WindDebugState.visible());
        // After the 5 ticks of boarding, the history's first series must hold at least 5 entries.
        assertTrue(WindDebugState.history()[0].length >= 5);
        game.shot(dir.resolve("hud.png"));
        BufferedImage image = ImageIO.read(dir.resolve("hud.png").toFile());
        int scale = (int) Minecraft.getInstance().getWindow().getGuiScale();
        // Samples a pixel 5 GUI pixels from the right edge and 30 up from the bottom. A red value
        // under 0x40 there is taken as the dark panel.
        int backdrop = image.getRGB(image.getWidth() - 5 * scale, image.getHeight() - 30 * scale);
        assertTrue((backdrop >> 16 & 0xFF) < 0x40, "the panel's dark backdrop in the bottom-right corner");
        game.keys("f3", "8");
        assertFalse(WindDebugState.visible());
    }

    @Test
    void loggingOutResetsTheWind() {
        onCarriage(20);
        // Posts the logout event straight to the NeoForge bus, and the asserts expect every piece
        // of wind state cleared at once.
        NeoForge.EVENT_BUS.post(new ClientPlayerNetworkEvent.LoggingOut());
        assertNull(WindDebugState.frame());
        assertEquals(0, WindDebugState.history()[0].length);
        assertFalse(WindyDrive.owns());
        assertEquals(0, WindFeel.felt());
        assertEquals(0, WindFeel.target());
    }
}
