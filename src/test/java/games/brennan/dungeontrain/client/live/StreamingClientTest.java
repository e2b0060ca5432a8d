/*
 * Runs the streaming client inside the live test game. Pure helpers come first: frame sizing and
 * cropping, the PBO readback ring, the quality governor and the perf window. Rendering checks
 * cover the stream name tag, the HUD panes of a worn TV and the held-TV renderer. The remaining
 * tests go live with the Live Eye worn and follow real frames through ffmpeg and the relay,
 * including death clips, encoder failure, bitrate step-down and installing ffmpeg. Each test
 * starts with no screen open and ends with an empty head slot.
 */
package games.brennan.dungeontrain.client.live;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.mojang.blaze3d.pipeline.TextureTarget;
import com.mojang.blaze3d.vertex.BufferBuilder;
import com.mojang.blaze3d.vertex.PoseStack;
import games.brennan.dungeontrain.TestGame;
import games.brennan.dungeontrain.client.credits.DiscordAccountState;
import games.brennan.dungeontrain.compat.vista.TvItems;
import games.brennan.dungeontrain.config.LiveFeedClientConfig;
import games.brennan.dungeontrain.mixin.vista.VistaModClientAccessor;
import games.brennan.dungeontrain.registry.ModItems;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.OptionalInt;
import java.util.concurrent.CompletableFuture;
import java.util.function.BooleanSupplier;
import javax.imageio.ImageIO;
import net.mehvahdjukaar.vista.client.renderer.TvItemRenderer;
import net.mehvahdjukaar.vista.client.web.ffmpeg.FFmpegManager;
import net.mehvahdjukaar.vista.common.tv.TVBlock;
import net.minecraft.client.Minecraft;
import net.minecraft.client.main.Main;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.network.chat.Component;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;
import net.neoforged.fml.loading.FMLEnvironment;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class StreamingClientTest {
    /**
     * One game is shared by every test, so state left here carries into the next test.
     */
    private final Main game = TestGame.get();

    @BeforeEach
    void closeScreen() {
        // With no screen left over from an earlier test, every render and grab starts from the
        // in-world view.
        Minecraft.getInstance().setScreen(null);
    }

    @AfterEach
    void takeOffTv() {
        // The tick after clearing the head lets the client notice the TV or Live Eye is gone.
        game.player().setItemSlot(EquipmentSlot.HEAD, ItemStack.EMPTY);
        game.tick(1);
    }

    /**
     * The condition is checked before each 50 ms sleep, so an already-true condition returns at
     * once. await never ticks the game itself; callers that need progress tick inside the
     * supplier.
     */
    private static void await(BooleanSupplier done) throws InterruptedException {
        for (long end = System.nanoTime() + Duration.ofSeconds(20).toNanos(); !done.getAsBoolean(); Thread.sleep(50)) {
            if (System.nanoTime() > end) throw new AssertionError("timed out");
        }
    }

    @Test
    void previewFrameFollowsTheWindowWithinItsBoundsAndCropsTheRest() {
        // The window (854x480) is 16:9 already: the frame is the capture box, nothing cropped.
        assertArrayEquals(new int[] {1280, 720}, StreamPreview.frameSize(Minecraft.getInstance().getMainRenderTarget()));
        // The rectangle is left, top, right, bottom: 480 × 16/9 truncates to 853, so one of the
        // 854 columns is dropped.
        assertArrayEquals(new int[] {0, 0, 853, 480}, LiveAspect.cropRect(854, 480, 1280, 720));
        // An ultrawide window is cut at its sides to 16:9, a tall one kept at 4:3 and cut at top and bottom.
        assertArrayEquals(new int[] {1280, 720}, LiveAspect.frameSize(1280, 720, 2560, 1080));
        // 1080 × 16/9 is 1920 wide, centred: (2560 − 1920) / 2 = 320, ending at 2240.
        assertArrayEquals(new int[] {320, 0, 2240, 1080}, LiveAspect.cropRect(2560, 1080, 1280, 720));
        // A square window falls back to 4:3, so the frame is 960 × 720.
        assertArrayEquals(new int[] {960, 720}, LiveAspect.frameSize(1280, 720, 1000, 1000));
        // At 4:3 a 1000-wide window is 750 tall, centred from 125 to 875.
        assertArrayEquals(new int[] {0, 125, 1000, 875}, LiveAspect.cropRect(1000, 1000, 960, 720));
        // Both sides stay even for the encoder.
        assertArrayEquals(new int[] {852, 480}, LiveAspect.frameSize(853, 480, 1920, 1080));
    }

    @Test
    void pboRingHandsBackTheNewestFinishedReadbackAndSkipsWhenFull() {
        // A ring of three slots: issue hands out free slots in order and returns -1 once all are
        // in flight.
        LivePboRing ring = new LivePboRing(3);
        assertEquals(0, ring.issue());
        assertEquals(1, ring.issue());
        assertEquals(2, ring.issue());
        assertEquals(-1, ring.issue(), "every slot in flight: the grab is skipped");
        List<Integer> released = new ArrayList<>();
        // With nothing finished, collect returns -1 and releases nothing.
        assertEquals(-1, ring.collect(slot -> false, released::add));
        // Slots 0 and 1 finish and both are released; 1 is returned as the newer, and slot 2 stays
        // in flight.
        assertEquals(1, ring.collect(slot -> slot < 2, released::add), "the newest of the finished");
        assertEquals(List.of(0, 1), released);
        assertEquals(0, ring.issue(), "a freed slot is reused");
        // Slot 0 was issued after slot 2: it is the newer one.
        assertEquals(0, ring.collect(slot -> true, released::add));
        ring.issue();
        ring.drain(released::add);
        // Every slot issue handed out, five in all, has been released exactly once.
        assertEquals(List.of(0, 1, 0, 2, 0), released);
    }

    @Test
    void governorStepsDownOnSaturationAndBackUpAfterACalmSpell() {
        // The governor is created at time 0, and decide takes the current time in milliseconds, so
        // 10 000 still falls in the cool-down and 60 000 does not.
        LiveQualityGovernor governor = new LiveQualityGovernor(3000, 3000, 128, 0L);
        assertEquals(3000, governor.kbps());
        LiveUploadHealth.Snapshot saturated = new LiveUploadHealth.Snapshot(4, 0.95, 0);
        assertEquals(OptionalInt.empty(), governor.decide(saturated, 10_000L), "cool-down after a switch");
        // Unknown throughput: drop to the lowest rung; a measured one picks the rung that fits 75% of it.
        assertEquals(OptionalInt.of(600), governor.decide(saturated, 60_000L));
        LiveQualityGovernor measured = new LiveQualityGovernor(3000, 3000, 128, 0L);
        // 75% of a measured 2200 is 1650, and 1440 is the highest rung at or below it.
        assertEquals(OptionalInt.of(1440), measured.decide(new LiveUploadHealth.Snapshot(4, 0.95, 2200), 60_000L));
        // Calm for three minutes: one rung up, when the higher rung is predicted to stay below 55%.
        LiveUploadHealth.Snapshot calm = new LiveUploadHealth.Snapshot(8, 0.3, 2200);
        // That switch happened at 60 000 ms; three calm minutes later is 240 000, so at 200 000
        // nothing changes yet.
        assertEquals(OptionalInt.empty(), measured.decide(calm, 200_000L));
        assertEquals(OptionalInt.of(1860), measured.decide(calm, 240_000L));
        assertEquals(1080, LiveQualityGovernor.startKbps(3000, 2000, 128), "a learned speed starts lower");
        assertEquals(854, LiveQualityGovernor.startWidth(1280, 1000));
    }

    @Test
    void perfWindowCountsAndFormatsTheLineThenStartsOver() {
        LivePerfWindow window = new LivePerfWindow();
        // Two grabs of 2 ms and 4 ms average 3.00 ms, which the formatted line reports with one
        // skipped grab.
        window.grab(2_000_000L);
        window.grab(4_000_000L);
        window.grabSkipped();
        window.encoderWrote(true);
        window.decoded(1_000_000L);
        String line = LivePerfWindow.format(window.drain(), new LivePerfWindow.Context(true, "1280x720@30", 12.5, 1, 640,
            null, 60, null));
        assertTrue(line.contains("streaming 1280x720@30"), line);
        assertTrue(line.contains("grab 2 avg 3.00ms skipped 1"), line);
        assertTrue(line.contains("enc 1 stale 0 cpu 12.5%"), line);
        assertTrue(line.contains("dec sessions 1 w 640 frames 1"), line);
        // drain resets the counts, so with no grabs the average prints as "-".
        assertTrue(LivePerfWindow.format(window.drain(), new LivePerfWindow.Context(false, null, null, 0, 0, null, 60, null))
            .contains("grab 0 avg -"), "counts start over");
        // 50.0 matches (600 − 100) ms over 1 000 000 000 ns; a null first value gives null.
        assertEquals(50.0, LivePerfWindow.cpuPercent(Duration.ofMillis(100), Duration.ofMillis(600), 1_000_000_000L));
        assertNull(LivePerfWindow.cpuPercent(null, Duration.ofMillis(600), 1_000_000_000L));
    }

    @Test
    void nameTagIsDrawnOnTheStreamFrameWithTheLinkedDiscordName() throws InterruptedException {
        TextureTarget frame = new TextureTarget(1280, 720, false, false);
        StreamNameTag.drawInto(frame);
        BufferedImage image = frame.image();
        // The white badge sits at the top centre of the frame, over a blank frame.
        assertEquals(0xFFFFFFFF, image.getRGB(640, 20));
        assertEquals(0, image.getRGB(640, 200));
        assertEquals("Dev", StreamNameTag.currentText());

        // The relay links a Discord account to the player; prepare starts a fetch whose result
        // arrives later, hence ticking until the status reads linked.
        game.relay().live().link("discord", game.player().getUUID(), "dev#1");
        LiveFeedClientConfig.NAME_TAG.set(LiveFeedClientConfig.NameTag.DISCORD);
        try {
            StreamNameTag.prepare();
            await(() -> { game.tick(1); return DiscordAccountState.status() != null && DiscordAccountState.status().linked(); });
            assertEquals("dev#1", StreamNameTag.currentText());
        } finally {
            LiveFeedClientConfig.NAME_TAG.set(LiveFeedClientConfig.NameTag.MINECRAFT);
        }
        assertEquals("", StreamNameTag.text(LiveFeedClientConfig.NameTag.DISCORD, "Dev", false, "dev#1"));
        // With a channel name given, the Minecraft tag gains the channel in lower case after
        // twitch.tv/.
        assertEquals("Dev · twitch.tv/devstream", StreamNameTag.text(LiveFeedClientConfig.NameTag.MINECRAFT, "Dev", false, null, "DevStream"));
        assertEquals(LiveFeedClientConfig.NameTag.NONE, StreamNameTag.effective(LiveFeedClientConfig.NameTag.MINECRAFT, true));
    }

    @Test
    void wornTvShowsItsStreamPanesOnTheHud() throws IOException {
        game.player().setItemSlot(EquipmentSlot.HEAD, TvItems.withStream(new ItemStack(TVBlock.TELEVISION_ITEM), 2));
        game.tick(1);
        Path shot = Files.createTempFile("panes", ".png");
        game.shot(shot);
        BufferedImage image = Minecraft.getInstance().getMainRenderTarget().image();
        // One pane, 160 GUI units wide at the top right: its white border and black picture.
        assertEquals(0xFFFFFFFF, image.getRGB(854 - 2 * (160 + 4) - 1, 20));
        // 854 − 168 = 686 falls inside the picture, which is black because no frame has arrived.
        assertEquals(0xFF000000, image.getRGB(854 - 2 * 84, 40));
        assertEquals(HeadViewerPanes.Choice.BOTH, HeadViewerPanes.choice(), "stream 2 is not live");
        // A TV tuned to stream 2 under the BOTH setting maps to the second stream alone.
        assertEquals(HeadViewerPanes.Choice.SECOND_ONLY, HeadViewerPanes.choiceFor(2, LiveFeedClientConfig.WornTvStreams.BOTH));
        // Both streams stack when both are live and they fit; clicks open one alone and go back to both.
        List<HeadViewerPanes.Pane> both = HeadViewerPanes.panes(427, 240, 100, true, false, HeadViewerPanes.Choice.BOTH);
        assertEquals(2, both.size());
        assertEquals(HeadViewerPanes.Choice.SECOND_ONLY, HeadViewerPanes.click(both, HeadViewerPanes.Choice.BOTH, 380, 70));
        // Halving the second argument from 240 to 120 leaves room for only one pane.
        assertEquals(1, HeadViewerPanes.panes(427, 120, 100, true, false, HeadViewerPanes.Choice.BOTH).size(), "no room to stack");
    }

    @Test
    void switchedOnTvInHandShowsTheLiveFeedThroughVistasItemRenderer() {
        MultiBufferSource.BufferSource buffers = new MultiBufferSource.BufferSource();
        PoseStack pose = new PoseStack();
        ItemStack on = TvItems.withOn(new ItemStack(TVBlock.TELEVISION_ITEM), true);
        // 0xF000F0 is Minecraft's full-bright packed light value.
        TvItemRenderer.renderTvHead(on, ItemDisplayContext.FIRST_PERSON_RIGHT_HAND, pose, buffers, 0xF000F0, 0, game.player());
        // The picture is drawn under the text render type of stream 1's texture, so its buffer is
        // looked up by that type.
        BufferBuilder quad = buffers.buffers().get(RenderType.text(LiveFeedSource.MAIN.textureId()));
        assertEquals(4, quad.vertices().size(), "one screen quad with stream 1's picture");
        assertTrue(pose.clear(), "the pose pushed at the head is popped at the tail");
        // endBatch flushes the quad, so the emptiness check below sees only what the next two
        // calls add.
        buffers.endBatch();
        TvItemRenderer.renderTvHead(TvItems.withOn(on, false), ItemDisplayContext.FIRST_PERSON_RIGHT_HAND, pose, buffers, 0, 0, game.player());
        TvItemRenderer.renderTvHead(on, ItemDisplayContext.GUI, pose, buffers, 0, 0, game.player());
        assertTrue(buffers.buffers().isEmpty(), "switched off, or not in hand: no picture");
    }

    /** Goes live with the Live Eye on; each shot is then a frame of the stream. */
    private Path goLive() throws Exception {
        // Any ffmpeg download must finish before streaming can start the encoder.
        await(() -> FfmpegSupport.state() != FfmpegSupport.State.DOWNLOADING);
        LiveFeedClientConfig.LIVESTREAM.set(true);
        game.player().setItemSlot(EquipmentSlot.HEAD, new ItemStack(ModItems.LIVE_HEADPIECE.get()));
        // Ticks until the controller has created an encoder; the returned temp file is where each
        // shot is saved.
        await(() -> { game.tick(1); return LiveStreamController.get().encoder() != null; });
        return Files.createTempFile("stream", ".png");
    }

    @Test
    void streamersFrameReachesAViewerThroughTheRelayAndADeathKeepsTheClip() throws Exception {
        Path shot = goLive();
        // The current clip is kept so that a clip made after the death can be told apart from it.
        Path before = LiveDeathClip.ready();
        game.player().setItemInHand(InteractionHand.MAIN_HAND, TvItems.withOn(new ItemStack(TVBlock.TELEVISION_ITEM), true));
        Minecraft mc = Minecraft.getInstance();
        try {
            // The held TV plays stream 1 from the relay's playlist.
            await(() -> { game.shot(shot); game.tick(1); return LiveFeedSource.MAIN.currentSession() != null
                && LiveFeedSource.MAIN.currentSession().frame() != null; });
            byte[] frame = LiveFeedSource.MAIN.currentSession().frame();
            // Byte offset of the pixel at 30% height and 60% width of the RGBA frame: (row × WIDTH
            // + column) × 4. Byte +2 is blue and byte 0 is red, so a sky pixel has high blue and
            // low red.
            int sky = (LiveFeedSource.HEIGHT * 3 / 10 * LiveFeedSource.WIDTH + LiveFeedSource.WIDTH * 6 / 10) * 4;
            assertTrue((frame[sky + 2] & 0xFF) > 150 && (frame[sky] & 0xFF) < 150, () -> "the streamer's sky, not a blank picture: " + (frame[sky] & 0xFF) + "," + (frame[sky + 1] & 0xFF) + "," + (frame[sky + 2] & 0xFF) + " " + shot);
            game.die(Component.literal("Dev fell"));
            // The death must produce a ready clip whose path differs from the one noted before.
            await(() -> { game.tick(1); return LiveDeathClip.ready() != null && !LiveDeathClip.ready().equals(before); });
        } finally {
            LiveFeedClientConfig.LIVESTREAM.set(false);
            game.player().setItemInHand(InteractionHand.MAIN_HAND, ItemStack.EMPTY);
            mc.player.respawn();
        }
    }

    @Test
    void streamWithStreamGuiOffIsGrabbedBeforeTheHud() throws Exception {
        Path shot = goLive();
        // The first segment the encoder writes in its output directory.
        Path first = LiveStreamController.get().encoder().dir().resolve("seg00000.ts");
        Path png = Files.createTempFile("segment", ".png");
        try {
            // The second segment begun: the first is whole.
            await(() -> { game.shot(shot); game.tick(1); return Files.exists(first.resolveSibling("seg00001.ts")); });
        } finally {
            LiveFeedClientConfig.LIVESTREAM.set(false);
        }
        // ffmpeg pulls the first frame of that segment into a PNG; inheritIO sends its errors to
        // the test output.
        Process take = new ProcessBuilder("ffmpeg", "-y", "-loglevel", "error", "-i", first.toString(), "-frames:v", "1",
            png.toString()).inheritIO().start();
        assertEquals(0, take.waitFor());
        // The hotbar darkens the player's own frame at its bottom centre; the stream there shows the sky.
        assertTrue((Minecraft.getInstance().getMainRenderTarget().image().getRGB(427, 470) & 0xFF) < 100);
        // (640, 705) is the bottom centre of the 1280 × 720 stream frame; bright blue there means
        // the frame was grabbed before the hotbar was drawn.
        int streamed = ImageIO.read(png.toFile()).getRGB(640, 705);
        assertTrue((streamed & 0xFF) > 150, () -> "the HUD was streamed: " + Integer.toHexString(streamed) + " " + png);
    }

    @Test
    void aFailedEncoderWriteStopsTheStreamWithoutACrash() throws Exception {
        Path shot = goLive();
        game.shot(shot);
        // The pid is read now, since the encoder is closed and gone by the time the process must
        // be resumed.
        String pid = String.valueOf(LiveStreamController.get().encoder().process().pid());
        // Held still, the encoder's process runs on with its input gone: the next frame's write fails.
        new ProcessBuilder("kill", "-STOP", pid).start().waitFor();
        try {
            // Closing the encoder removes its input while the stopped process lives on, so the
            // next shot's write fails.
            LiveStreamController.get().encoder().close();
            game.shot(shot);
            assertNull(LiveStreamController.get().encoder(), "the failed write stopped the stream");
        } finally {
            // Resuming in finally lets the process run on even when an assertion above fails.
            new ProcessBuilder("kill", "-CONT", pid).start().waitFor();
            LiveFeedClientConfig.LIVESTREAM.set(false);
        }
    }

    @Test
    void governorRestartsTheEncoderLowerWhenUploadsSaturate() throws Exception {
        Path shot = goLive();
        // Each upload takes longer than its segment lasts; the governor's cool-down since the start has passed.
        game.relay().live().uploadDelayMs = 1500;
        // Moving the controller's clock ahead by COOLDOWN_MS puts the governor past its cool-down
        // from the start; finally restores the real clock.
        LiveStreamController.clock = () -> System.currentTimeMillis() + LiveQualityGovernor.COOLDOWN_MS;
        try {
            // Waits for a restarted encoder whose command line carries " 600k ", the lowest rung
            // the governor test reaches when throughput is unknown.
            await(() -> { game.shot(shot); game.tick(1); return LiveStreamController.get().encoder().process().info()
                .commandLine().orElse("").contains(" 600k "); });
        } finally {
            LiveFeedClientConfig.LIVESTREAM.set(false);
            game.relay().live().uploadDelayMs = 0;
            LiveStreamController.clock = System::currentTimeMillis;
        }
    }

    @Test
    void deathScreenPlaysTheNewestDeathClip() throws Exception {
        await(() -> FfmpegSupport.state() != FfmpegSupport.State.DOWNLOADING);
        Files.createDirectories(LiveDeathClip.dir());
        Path clip = LiveDeathClip.dir().resolve("death-1.mp4");
        // ffmpeg's lavfi colour source writes a one-second, solid red 320 × 180 clip, and yuv420p
        // gives it a widely playable pixel format.
        Process make = new ProcessBuilder("ffmpeg", "-y", "-loglevel", "error", "-f", "lavfi", "-i", "color=c=red:s=320x180:d=1",
            "-pix_fmt", "yuv420p", clip.toString()).inheritIO().start();
        assertEquals(0, make.waitFor());
        // The clip just written is the one ready returns.
        assertEquals(clip, LiveDeathClip.ready());
        Path shot = Files.createTempFile("death", ".png");
        BufferedImage screen = Minecraft.getInstance().getMainRenderTarget().image();
        game.die(Component.literal("Dev fell"));
        try {
            // The death screen draws the clip behind itself: its red, where the screen's own dark backdrop was.
            await(() -> { game.shot(shot); return (screen.getRGB(100, 100) >> 16 & 0xFF) > 200; });
            // The top-left corner is red with little blue, so the clip covers the whole screen,
            // not just its middle.
            assertTrue((screen.getRGB(1, 1) & 0xFF) < 60 && (screen.getRGB(1, 1) >> 16 & 0xFF) > 200);
        } finally {
            Minecraft.getInstance().player.respawn();
            // Closing the background releases the clip player opened by the death screen.
            DeathClipBackground.close();
        }
    }

    @Test
    void unusableFfmpegGetsAHintAndInstallsFromTheMirror() throws Exception {
        // A failed ffmpeg future makes ffmpeg unusable, so wearing a TV leads to the hint checked
        // below.
        VistaModClientAccessor.dungeontrain$setFfmpegFuture(CompletableFuture.failedFuture(new IOException("no ffmpeg")));
        game.player().setItemSlot(EquipmentSlot.HEAD, new ItemStack(TVBlock.TELEVISION_ITEM));
        game.tick(1);
        game.shot(Files.createTempFile("hint", ".png"));
        // Index 0 is the newest chat message.
        Component hint = ((games.brennan.dungeontrain.mixin.client.ChatComponentAccessor) Minecraft.getInstance().gui.getChat())
            .dungeontrain$getAllMessages().get(0).content();
        assertTrue(hint.getString().startsWith("TVs need ffmpeg"), hint.getString());
        // In a release build the hosted pin counts, and there is none for this platform; a dev build reads the setting.
        assertNull(FfmpegMirror.current());
        // Switching production off makes this a dev build for the lines below; finally switches it
        // back.
        FMLEnvironment.production = false;
        try {
            // The mirror URL is the relay's base plus the path of the platform's zip.
            assertEquals(game.relay().baseUrl() + "/tools/ffmpeg/linux-x64.zip", FfmpegMirror.current().url());
            // Clicking the hint's install link starts the download, and ticking carries it until
            // ffmpeg is READY.
            game.run("link Install ffmpeg");
            await(() -> { game.tick(1); return FfmpegSupport.state() == FfmpegSupport.State.READY; });
        } finally {
            FMLEnvironment.production = true;
        }
        assertEquals(Path.of("vista_ffmpeg_bin", "ffmpeg"), FfmpegSupport.get().executable());
        // Vista's own FFmpegManager now resolves to the installed binary as well.
        assertTrue(FFmpegManager.getOrDownload(null).get().executable().startsWith("vista_ffmpeg_bin"));
        // A mirror entry whose hash field is not a SHA-256 is rejected, so parse gives null.
        assertNull(FfmpegMirror.parse("https://x/ffmpeg.zip,not-a-sha,12"));
    }

    @Test
    void installerRefusesADownloadWhoseHashOrSizeDiffers() {
        byte[] data = "ffmpeg".getBytes();
        String sha = "0".repeat(64);
        // The length passed is the data's real length, so this call fails on the hash check.
        IOException e = assertThrows(IOException.class, () -> FfmpegInstaller.copyVerified(new ByteArrayInputStream(data),
            new ByteArrayOutputStream(), data.length, sha, p -> {}));
        assertTrue(e.getMessage().startsWith("SHA-256 mismatch"), e.getMessage());
        // A length one byte short fails as well, even with the same hash.
        assertThrows(IOException.class, () -> FfmpegInstaller.copyVerified(new ByteArrayInputStream(data),
            new ByteArrayOutputStream(), data.length - 1, sha, p -> {}));
    }
}
