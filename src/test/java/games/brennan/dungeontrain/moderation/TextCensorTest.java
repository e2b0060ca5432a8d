/*
 * Tests word and link masking, which replaces each hit with one star per character and reports the
 * terms that were hit.
 */
package games.brennan.dungeontrain.moderation;

import static org.junit.jupiter.api.Assertions.*;

import java.util.List;
import org.junit.jupiter.api.Test;

class TextCensorTest {
    /**
     * " Darn " matches as darn, so entries are trimmed and compared without case; the empty entry
     * matches nothing in these texts.
     */
    private static final CompiledWords WORDS = CompiledWords.of(List.of("heck", " Darn ", "heck off", ""));

    @Test
    void masksWholeWordsInAnyCaseAndNamesEachHitOnce() {
        TextCensor.Result r = TextCensor.censor("Heck off, DARN it, heck!", WORDS);
        assertEquals("********, **** it, ****!", r.text());
        assertTrue(r.changed());
        // Hits come in the order they appear, each term once, and "heck off" is taken over its
        // prefix heck.
        assertEquals(List.of("heck off", "darn", "heck"), r.hits());

        // Words inside longer words are not hits.
        TextCensor.Result clean = TextCensor.censor("checkers and darning", WORDS);
        assertEquals(new TextCensor.Result("checkers and darning", false, List.of()), clean);
        assertEquals("", TextCensor.censor(null, WORDS).text());
        assertFalse(TextCensor.censor("heck", CompiledWords.EMPTY).changed());
    }

    @Test
    void linksAreMaskedButPlainDotsAreNot() {
        TextCensor.Result r = PatternCensor.censor("see https://a.b/c and discord.gg/x or www.site.net");
        assertEquals("see ************* and ************ or ************", r.text());
        assertEquals(List.of("link"), r.hits());
        // Ellipses, sentence dots and decimals are not links.
        assertFalse(PatternCensor.censor("wait... ok. 3.5 blocks").changed());
    }
}
