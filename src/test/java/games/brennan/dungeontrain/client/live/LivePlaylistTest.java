/*
 * Covers LivePlaylist, which reads and rewrites HLS media playlists for the stream. parse keeps
 * only plain segment names, and discontinuities finds where breaks fall by sequence number.
 * withoutEndlist and dropEndlist reopen a finished playlist, in memory or on disk. publishable
 * builds the playlist that may be served, from the uploaded names and the sets of skipped and
 * broken sequence numbers. CURSOR is a finished four-segment playlist that most publishable cases
 * rewrite.
 */
package games.brennan.dungeontrain.client.live;

import static org.junit.jupiter.api.Assertions.*;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Optional;
import java.util.Set;
import java.util.TreeSet;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class LivePlaylistTest {

    /**
     * MEDIA-SEQUENCE 10 makes s10.ts sequence 10 through s13.ts sequence 13, which the seqs sets
     * below refer to.
     */
    private static final String HEAD = "#EXTM3U\n#EXT-X-TARGETDURATION:2\n#EXT-X-MEDIA-SEQUENCE:10\n";
    private static final String CURSOR = HEAD
            + "#EXTINF:2.0,\ns10.ts\n#EXTINF:2.0,\ns11.ts\n#EXTINF:2.0,\ns12.ts\n#EXTINF:2.0,\ns13.ts\n"
            + "#EXT-X-ENDLIST\n";
    private static final Set<String> ALL = Set.of("s10.ts", "s11.ts", "s12.ts", "s13.ts");

    private static TreeSet<Long> seqs(long... values) {
        TreeSet<Long> out = new TreeSet<>();
        for (long v : values) out.add(v);
        return out;
    }

    @Test
    void parseReadsSafeSegmentsSequenceAndEnd() {
        // CRLF endings and spaces around a name are tolerated; names holding "..", "/" or "\" are
        // dropped, leaving only a.ts and e.ts.
        LivePlaylist p = LivePlaylist.parse("#EXTM3U\r\n#EXT-X-MEDIA-SEQUENCE:42\r\n#EXTINF:2,\r\n a.ts \r\n"
                + "../up.ts\r\nsub/b.ts\r\nc\\d.ts\r\ne.ts\r\n#EXT-X-ENDLIST\r\n");
        assertEquals(List.of("a.ts", "e.ts"), p.segments());
        assertEquals(42, p.mediaSequence());
        assertTrue(p.ended());
        // A non-numeric MEDIA-SEQUENCE falls back to 0, and without ENDLIST the playlist is not
        // ended.
        LivePlaylist bad = LivePlaylist.parse("#EXT-X-MEDIA-SEQUENCE:x\na.ts\n");
        assertEquals(0, bad.mediaSequence());
        assertFalse(bad.ended());
        assertEquals(List.of(), LivePlaylist.parse(null).segments());
    }

    @Test
    void discontinuitiesCountFromMediaSequenceAndMalformedLineClearsTag() {
        // a.ts is sequence 5 and b.ts is 6, so the first tag marks 6; the second tag is followed
        // by a rejected name, which clears it, so c.ts carries no break and only 6 is reported.
        String text = "#EXT-X-MEDIA-SEQUENCE:5\na.ts\n#EXT-X-DISCONTINUITY\nb.ts\n"
                + "#EXT-X-DISCONTINUITY\n../evil.ts\nc.ts\n";
        assertEquals(List.of(6L), LivePlaylist.discontinuities(text));
        assertEquals(List.of(), LivePlaylist.discontinuities(null));
    }

    @Test
    void withoutEndlistStripsOnlyEndlistLines() {
        assertEquals("#EXTM3U\na.ts\n", LivePlaylist.withoutEndlist("#EXTM3U\r\na.ts\r\n#EXT-X-ENDLIST"));
        String open = "#EXTM3U\na.ts";
        // With nothing to strip, the very same String instance comes back.
        assertSame(open, LivePlaylist.withoutEndlist(open));
        assertNull(LivePlaylist.withoutEndlist(null));
    }

    @Test
    void dropEndlistRewritesFileInPlace(@TempDir Path dir) throws IOException {
        Path missing = dir.resolve("missing.m3u8");
        // A missing file is left alone rather than created.
        LivePlaylist.dropEndlist(missing);
        assertFalse(Files.exists(missing));

        Path file = dir.resolve(LivePlaylist.FILE_NAME);
        Files.writeString(file, "#EXTM3U\na.ts\n#EXT-X-ENDLIST\n", StandardCharsets.UTF_8);
        LivePlaylist.dropEndlist(file);
        assertEquals("#EXTM3U\na.ts\n", Files.readString(file, StandardCharsets.UTF_8));
        // The rewrite happens in place and leaves no ".resume" side file behind.
        assertFalse(Files.exists(dir.resolve(LivePlaylist.FILE_NAME + ".resume")));
    }

    @Test
    void publishableStepsOverSkippedAndStopsAtFirstMissing() {
        // With s11 skipped, s10 is kept, a DISCONTINUITY goes before s12, s13 is absent from
        // uploaded so the list stops there, and the ENDLIST is dropped because the list was cut
        // short.
        String expected = HEAD + "#EXTINF:2.0,\ns10.ts\n#EXT-X-DISCONTINUITY\n#EXTINF:2.0,\ns12.ts\n";
        Set<String> uploaded = Set.of("s10.ts", "s12.ts");
        assertEquals(Optional.of(expected), LivePlaylist.publishable(CURSOR, uploaded, seqs(11)));
        // an existing discontinuity tag after the skipped run is not doubled
        String tagged = CURSOR.replace("#EXTINF:2.0,\ns12.ts", "#EXT-X-DISCONTINUITY\n#EXTINF:2.0,\ns12.ts");
        assertEquals(Optional.of(expected), LivePlaylist.publishable(tagged, uploaded, seqs(11)));
        // nothing cut: the endlist stays
        assertEquals(Optional.of(CURSOR), LivePlaylist.publishable(CURSOR, ALL, seqs()));
    }

    @Test
    void publishableShiftsSequencesForSkipsAndBreaksBelowWindow() {
        // skipped 5,6 and 9 sit below sequence 10; 9's discontinuity lands on s10 inside the window.
        // Inserted below: one after the run 5-6, plus encoder break 3 (7 follows skipped 6, 10 is in the window).
        String out = LivePlaylist.publishable(CURSOR, ALL, seqs(5, 6, 9), seqs(3, 7, 10)).orElseThrow();
        // Media sequence 10 drops by the three skipped sequences below it to 7, and the two breaks
        // counted below the window become DISCONTINUITY-SEQUENCE 2.
        assertTrue(out.startsWith("#EXTM3U\n#EXT-X-TARGETDURATION:2\n#EXT-X-MEDIA-SEQUENCE:7\n"
                + "#EXT-X-DISCONTINUITY-SEQUENCE:2\n#EXT-X-DISCONTINUITY\n#EXTINF:2.0,\ns10.ts\n"), out);
        String withSeq = CURSOR.replace(HEAD, HEAD + "#EXT-X-DISCONTINUITY-SEQUENCE:4\n");
        // An existing DISCONTINUITY-SEQUENCE of 4 grows by the same 2 to 6 and is replaced rather
        // than added, so it appears once.
        String shifted = LivePlaylist.publishable(withSeq, ALL, seqs(5, 6, 9), seqs(3, 7, 10)).orElseThrow();
        assertTrue(shifted.contains("#EXT-X-DISCONTINUITY-SEQUENCE:6\n"), shifted);
        assertEquals(1, shifted.split("DISCONTINUITY-SEQUENCE", -1).length - 1);
    }

    @Test
    void publishableIsEmptyWhenNoSegmentSurvives() {
        // Only s11 was uploaded, but the first segment s10 is missing, so publishing stops before
        // any segment.
        assertEquals(Optional.empty(), LivePlaylist.publishable(CURSOR, Set.of("s11.ts"), seqs()));
        // Every sequence in the window skipped leaves nothing to publish.
        assertEquals(Optional.empty(), LivePlaylist.publishable(CURSOR, ALL, seqs(10, 11, 12, 13)));
        assertEquals(Optional.empty(), LivePlaylist.publishable(null, ALL, seqs()));
    }
}
