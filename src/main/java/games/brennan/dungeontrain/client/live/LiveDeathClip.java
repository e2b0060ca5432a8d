package games.brennan.dungeontrain.client.live;

import com.mojang.logging.LogUtils;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Comparator;
import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import net.mehvahdjukaar.vista.client.web.ffmpeg.FFmpeg;
import net.minecraft.client.gui.screens.DeathScreen;
import net.minecraft.client.gui.screens.Screen;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.fml.loading.FMLPaths;
import net.neoforged.neoforge.client.event.ScreenEvent;

import org.jetbrains.annotations.Nullable;
import org.slf4j.Logger;

/** The death clips: short recordings of the stream up to a death, kept as {@code .mp4} files in the game folder. */
@EventBusSubscriber(modid = "dungeontrain", value = Dist.CLIENT)
public final class LiveDeathClip {

    private static final Logger LOGGER = LogUtils.getLogger();

    /** Clips still being written end in {@code .part}. */
    static Path dir() {
        return FMLPaths.GAMEDIR.get().resolve("dungeontrain").resolve("death_clips");
    }

    /** How many of the stream's last segments a clip keeps. */
    static final int SEGMENTS = 3;

    private LiveDeathClip() {}

    /** Keeps the last finished segments of the stream in {@code streamDir} as a new clip, written in the background. */
    static void keep(FFmpeg ffmpeg, Path streamDir) {
        List<String> segments = LivePlaylist.parse(LiveEncoder.read(streamDir.resolve(LivePlaylist.FILE_NAME))).segments();
        if (segments.isEmpty()) return;
        // The last three segments, or all of them if there are fewer, joined for ffmpeg's concat
        // protocol: "concat:<dir>/seg00008.ts|<dir>/seg00009.ts|<dir>/seg00010.ts".
        String concat = segments.subList(Math.max(0, segments.size() - SEGMENTS), segments.size()).stream()
                .map(s -> streamDir.resolve(s).toString()).collect(Collectors.joining("|", "concat:", ""));
        Path clip = dir().resolve("death-" + System.currentTimeMillis() + ".mp4");
        // Written under ".part" and renamed only after ffmpeg exits with 0, so ready() never picks
        // up a half-written clip.
        Path part = clip.resolveSibling(clip.getFileName() + ".part");
        try {
            Files.createDirectories(dir());
            // "-c copy" puts the segments into mp4 without encoding them again.
            new ProcessBuilder(ffmpeg.executable().toString(), "-hide_banner", "-loglevel", "error", "-i", concat,
                    "-c", "copy", "-f", "mp4", part.toString()).redirectError(ProcessBuilder.Redirect.DISCARD).start()
                    .onExit().thenAccept(p -> {
                        try {
                            // On a failing exit the ".part" file stays and is never shown.
                            if (p.exitValue() == 0) Files.move(part, clip);
                        } catch (IOException e) {
                            LOGGER.warn("[DungeonTrain] Could not keep the death clip: {}", e.toString());
                        }
                    });
        } catch (IOException e) {
            LOGGER.warn("[DungeonTrain] Could not keep the death clip: {}", e.toString());
        }
    }

    /** The death screen shows the newest clip behind itself. */
    @SubscribeEvent
    public static void onBackground(ScreenEvent.BackgroundRendered event) {
        Screen screen = event.getScreen();
        if (screen instanceof DeathScreen) DeathClipBackground.draw(event.getGuiGraphics(), screen.width, screen.height, 0, 0f);
    }

    /** The newest finished clip, or null when there is none. */
    @Nullable
    public static Path ready() {
        // No folder yet means no clip, and nothing is listed.
        if (!Files.isDirectory(dir())) return null;
        try (Stream<Path> files = Files.list(dir())) {
            return files.filter(p -> p.toString().endsWith(".mp4"))
                    .max(Comparator.comparingLong(LiveDeathClip::modified)).orElse(null);
        } catch (IOException e) {
            return null;
        }
    }

    private static long modified(Path p) {
        try {
            return Files.getLastModifiedTime(p).toMillis();
        } catch (IOException e) {
            return 0L;
        }
    }
}
