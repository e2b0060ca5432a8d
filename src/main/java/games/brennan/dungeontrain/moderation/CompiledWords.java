package games.brennan.dungeontrain.moderation;

import java.util.Collection;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import org.jetbrains.annotations.Nullable;

/**
 * A word list made ready for {@link TextCensor}: its terms, lower-cased and without repeats, joined
 * into one case-insensitive pattern that matches a term only as a whole word.
 */
public final class CompiledWords {

    /** The list with no terms: it matches nothing. */
    public static final CompiledWords EMPTY = new CompiledWords(List.of(), null);

    private final List<String> terms;
    @Nullable
    private final Pattern pattern;

    private CompiledWords(List<String> terms, @Nullable Pattern pattern) {
        this.terms = terms;
        this.pattern = pattern;
    }

    /** Compiles {@code words}; blank entries are dropped. */
    public static CompiledWords of(Collection<String> words) {
        List<String> terms = words.stream()
                .filter(w -> w != null && !w.isBlank())
                .map(w -> w.strip().toLowerCase(Locale.ROOT))
                .distinct()
                // Longest first, so a term wins over a shorter term it starts with.
                .sorted(Comparator.comparingInt(String::length).reversed())
                .collect(Collectors.toUnmodifiableList());
        if (terms.isEmpty()) return EMPTY;
        String alternatives = terms.stream().map(Pattern::quote).collect(Collectors.joining("|"));
        Pattern pattern = Pattern.compile("(?<![\\p{L}\\p{N}])(?:" + alternatives + ")(?![\\p{L}\\p{N}])",
                Pattern.CASE_INSENSITIVE | Pattern.UNICODE_CASE);
        return new CompiledWords(terms, pattern);
    }

    /** The terms, lower-cased, longest first. */
    public List<String> terms() {
        return terms;
    }

    /** The whole-word pattern, or {@code null} when there are no terms. */
    @Nullable
    Pattern pattern() {
        return pattern;
    }
}
