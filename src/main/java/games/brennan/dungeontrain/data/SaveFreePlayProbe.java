package games.brennan.dungeontrain.data;

import com.mojang.logging.LogUtils;

import games.brennan.dungeontrain.cheat.RunIntegrity;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.stream.Stream;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtIo;

import org.slf4j.Logger;

/** Looks through a save's stored player files for a run already marked Free Play. */
public final class SaveFreePlayProbe {

    private static final Logger LOGGER = LogUtils.getLogger();

    private SaveFreePlayProbe() {}

    /**
     * True when any {@code playerdata/*.dat} under {@code worldRoot} holds a run that
     * {@link RunIntegrity} marked Free Play. An unreadable file is logged and skipped.
     */
    public static boolean anyPlayerRunCheated(Path worldRoot) {
        Path dir = worldRoot.resolve("playerdata");
        if (!Files.isDirectory(dir)) return false;
        try (Stream<Path> files = Files.list(dir)) {
            return files.filter(f -> f.getFileName().toString().endsWith(".dat")).anyMatch(SaveFreePlayProbe::cheated);
        } catch (IOException e) {
            LOGGER.warn("[DungeonTrain] Couldn't list saved players in {}: {}", dir, e.toString());
            return false;
        }
    }

    private static boolean cheated(Path file) {
        try {
            CompoundTag player = NbtIo.readCompressed(file);
            return player.getCompound("NeoForgeData").getCompound(RunIntegrity.DATA_KEY).getBoolean(RunIntegrity.FREE_PLAY);
        } catch (IOException e) {
            LOGGER.warn("[DungeonTrain] Couldn't read saved player {}: {}", file, e.toString());
            return false;
        }
    }
}
