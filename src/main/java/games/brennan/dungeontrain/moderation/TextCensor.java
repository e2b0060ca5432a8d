package games.brennan.dungeontrain.moderation;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Masks word-list hits in a text: each whole-word match of a {@link CompiledWords} term becomes as
 * many {@code *} as it has characters.
 */
public final class TextCensor {

    /**
     * A censored text: the masked {@code text}, whether anything was {@code changed}, and the
     * matched terms ({@code hits}, lower-cased, each once, in the order first met).
     */
    public record Result(String text, boolean changed, List<String> hits) {
        public Result {
            // Copied so the hit list cannot change afterwards; a null list or null element throws.
            hits = List.copyOf(hits);
        }
    }

    private TextCensor() {}

    /** Masks the hits of {@code words} in {@code text}; {@code null} reads as empty. */
    public static Result censor(String text, CompiledWords words) {
        return mask(text == null ? "" : text, words.pattern());
    }

    /** Masks every match of {@code pattern} in {@code text}; the hits are the matches, lower-cased. */
    static Result mask(String text, Pattern pattern) {
        // With no pattern or an empty text, the text comes back unchanged.
        if (pattern == null || text.isEmpty()) return new Result(text, false, List.of());
        Matcher m = pattern.matcher(text);
        StringBuilder out = new StringBuilder();
        List<String> hits = new ArrayList<>();
        int last = 0;
        while (m.find()) {
            // Masks one star per character, so the length is kept: "darn it" with the term "darn"
            // becomes "**** it".
            out.append(text, last, m.start()).append("*".repeat(m.end() - m.start()));
            String hit = m.group().toLowerCase(Locale.ROOT);
            // Case variants count as one hit: "Darn" and "DARN" give the single hit "darn".
            if (!hits.contains(hit)) hits.add(hit);
            last = m.end();
        }
        if (hits.isEmpty()) return new Result(text, false, List.of());
        out.append(text, last, text.length());
        return new Result(out.toString(), true, hits);
    }
}
