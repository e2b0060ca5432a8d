package games.brennan.dungeontrain.player;

import net.minecraft.world.Difficulty;
import net.minecraft.world.level.Level;

/**
 * Splits per-player progress and stashes by world difficulty. Each difficulty is a
 * partition keyed by its name; {@link Difficulty#NORMAL} is the base partition, which
 * keeps the un-suffixed files and slots that predate the split.
 */
public final class DifficultyPartition {

    /** The partition whose data carries no suffix. */
    private static final Difficulty BASE = Difficulty.NORMAL;

    private DifficultyPartition() {}

    /** The partition key of {@code difficulty}. */
    public static String keyFor(Difficulty difficulty) {
        return difficulty.getKey();
    }

    /** The partition key of the world {@code level} belongs to. */
    public static String keyFor(Level level) {
        return keyFor(level.getDifficulty());
    }

    /** The suffix a file or slot of partition {@code partitionKey} carries; empty for the base partition. */
    public static String suffixFor(String partitionKey) {
        return keyFor(BASE).equals(partitionKey) ? "" : "_" + partitionKey;
    }

    /** The suffix of {@code difficulty}'s partition; empty for the base partition. */
    public static String suffixFor(Difficulty difficulty) {
        return suffixFor(keyFor(difficulty));
    }
}
