package games.brennan.dungeontrain.narrative;

import java.util.Set;

/** The plural category of a count in a game language, used as a lang-key suffix. */
public final class PluralRules {

    /** Languages whose nouns don't change with the count. */
    private static final Set<String> NO_PLURAL = Set.of("zh", "ja", "ko", "vi", "th", "id");

    private PluralRules() {}

    /** {@code "one"} or {@code "other"} for {@code count} in the language of {@code mcLocale} (e.g. en_us). */
    public static String category(String mcLocale, long count) {
        String lang = mcLocale == null ? "" : mcLocale.split("_")[0];
        if (NO_PLURAL.contains(lang)) return "other";
        if (lang.equals("fr") || lang.equals("pt")) return count == 0 || count == 1 ? "one" : "other";
        return count == 1 ? "one" : "other";
    }
}
