package games.brennan.dungeontrain.moderation;

import java.util.List;
import java.util.regex.Pattern;

/**
 * Masks links in a text: addresses with a scheme ({@code https://...}), {@code www.} addresses and
 * bare domains on common top-level domains ({@code example.com/page}). Each becomes as many
 * {@code *} as it has characters; the hit names the pattern, {@code link}.
 */
public final class PatternCensor {

    private static final Pattern LINK = Pattern.compile(
            "(?i)(?:\\b[a-z][a-z0-9+.-]*://\\S+"
                    + "|\\bwww\\.\\S+"
                    + "|\\b[a-z0-9-]+(?:\\.[a-z0-9-]+)*\\.(?:com|net|org|gg|tv|io|co|me|ly|xyz|info|live|link)\\b(?:/\\S*)?)");

    private PatternCensor() {}

    /** Masks the links in {@code text}; {@code null} reads as empty. */
    public static TextCensor.Result censor(String text) {
        TextCensor.Result r = TextCensor.mask(text == null ? "" : text, LINK);
        return r.changed() ? new TextCensor.Result(r.text(), true, List.of("link")) : r;
    }
}
