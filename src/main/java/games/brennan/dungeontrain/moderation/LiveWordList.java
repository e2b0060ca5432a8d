package games.brennan.dungeontrain.moderation;

import com.mojang.logging.LogUtils;

import java.util.Collection;

import org.slf4j.Logger;

/**
 * The moderation word list in force and the strike ladder that comes with it. Both arrive from the
 * relay at server start; until then no word is censored and the default ladder counts strikes.
 */
public final class LiveWordList {

    private static final Logger LOGGER = LogUtils.getLogger();

    /**
     * The strike thresholds: how many warnings come before a removal, and the strike count at which a
     * player is removed from the stream.
     */
    public record Ladder(int warningsBeforeRemoval, int removeAtStrike) {
        /** The ladder used until the relay's arrives: two warnings, removal on the third strike. */
        public static final Ladder DEFAULT = new Ladder(2, 3);
    }

    private static volatile CompiledWords effective = CompiledWords.EMPTY;
    private static volatile Ladder ladder = Ladder.DEFAULT;

    private LiveWordList() {}

    /** The ladder in force. */
    public static Ladder ladder() {
        return ladder;
    }

    /** The compiled word list in force. */
    public static CompiledWords effective() {
        return effective;
    }

    /** Puts a fetched list and its ladder in force. */
    public static void install(Collection<String> words, Ladder newLadder) {
        effective = CompiledWords.of(words);
        ladder = newLadder;
        LOGGER.info("[DungeonTrain] live word list in force: {} terms, removal at strike {}",
                effective.terms().size(), newLadder.removeAtStrike());
    }
}
