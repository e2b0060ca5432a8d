package games.brennan.dungeontrain.client.live;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Comparator;
import java.util.stream.Stream;

import net.neoforged.fml.loading.FMLPaths;

import org.jetbrains.annotations.Nullable;

/** The death clips: short recordings of the stream up to a death, kept as {@code .mp4} files in the game folder. */
public final class LiveDeathClip {

    /** Clips still being written end in {@code .part}. */
    static Path dir() {
        return FMLPaths.GAMEDIR.get().resolve("dungeontrain").resolve("death_clips");
    }

    private LiveDeathClip() {}

    /** The newest finished clip, or null when there is none. */
    @Nullable
    public static Path ready() {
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
