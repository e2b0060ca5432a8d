package games.brennan.dungeontrain.client.live;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.NavigableSet;
import java.util.Optional;
import java.util.Set;

/**
 * Helpers for HLS media playlists: parsing, {@code #EXT-X-ENDLIST} removal, and rewriting the
 * cursor playlist into the prefix of segments that can be published.
 */
public final class LivePlaylist {

    /** File name of the live playlist. */
    public static final String FILE_NAME = "live.m3u8";

    private static final String MEDIA_SEQUENCE = "#EXT-X-MEDIA-SEQUENCE:";
    private static final String DISCONTINUITY_SEQUENCE = "#EXT-X-DISCONTINUITY-SEQUENCE:";
    private static final String DISCONTINUITY = "#EXT-X-DISCONTINUITY";
    private static final String ENDLIST = "#EXT-X-ENDLIST";

    private final List<String> segments;
    private final long mediaSequence;
    private final boolean ended;

    private LivePlaylist(List<String> segments, long mediaSequence, boolean ended) {
        this.segments = List.copyOf(segments);
        this.mediaSequence = mediaSequence;
        this.ended = ended;
    }

    /** The segment file names in playlist order, comments and tags stripped. */
    public List<String> segments() {
        return segments;
    }

    /** The playlist's {@code #EXT-X-MEDIA-SEQUENCE} (the sequence number of the first listed segment). */
    public long mediaSequence() {
        return mediaSequence;
    }

    /** Whether the playlist carries {@code #EXT-X-ENDLIST}. */
    public boolean ended() {
        return ended;
    }

    /** Parses a media playlist's segment list, media sequence, and ended flag. */
    public static LivePlaylist parse(String text) {
        List<String> segs = new ArrayList<>();
        boolean ended = false;
        long seq = 0L;
        if (text == null) {
            return new LivePlaylist(segs, 0L, false);
        }
        for (String raw : text.split("\\r?\\n")) {
            String line = raw.trim();
            if (line.isEmpty()) {
                continue;
            }
            if (line.startsWith("#")) {
                if (line.startsWith(ENDLIST)) {
                    ended = true;
                }
                if (line.startsWith(MEDIA_SEQUENCE)) {
                    seq = parseLong(line.substring(MEDIA_SEQUENCE.length()), 0L);
                }
                continue;
            }
            // Not a tag — a segment file name. Drop anything unsafe.
            if (isSafeName(line)) {
                segs.add(line);
            }
        }
        return new LivePlaylist(segs, seq, ended);
    }

    /**
     * The sequence numbers of the segments preceded by {@code #EXT-X-DISCONTINUITY}, ascending. Sequences
     * are counted from the playlist's {@code #EXT-X-MEDIA-SEQUENCE}.
     */
    public static List<Long> discontinuities(String text) {
        List<Long> out = new ArrayList<>();
        if (text == null) {
            return out;
        }
        long sn = parse(text).mediaSequence();
        boolean marked = false; // a discontinuity tag is pending for the next segment
        for (String raw : text.split("\\r?\\n")) {
            String line = raw.trim();
            if (line.isEmpty()) {
                continue;
            }
            if (line.startsWith("#")) {
                if (line.equals(DISCONTINUITY)) {
                    marked = true;
                }
                continue;
            }
            if (!isSafeName(line)) {
                marked = false; // a malformed segment line clears any pending tag
                continue;
            }
            if (marked) {
                out.add(sn);
            }
            sn++;
            marked = false;
        }
        return out;
    }

    /**
     * Returns {@code text} with its {@code #EXT-X-ENDLIST} lines removed, joined with {@code \n} and ending in
     * a line break. The text is returned unchanged when it is null or has no endlist.
     */
    public static String withoutEndlist(String text) {
        if (text == null || !text.contains(ENDLIST)) {
            return text;
        }
        List<String> kept = new ArrayList<>();
        for (String line : text.split("\\r?\\n")) {
            if (!line.trim().startsWith(ENDLIST)) {
                kept.add(line);
            }
        }
        return String.join("\n", kept) + "\n";
    }

    /**
     * In-place {@link #withoutEndlist} strip of the playlist file at {@code playlist}; a no-op when the file
     * is missing or has no endlist. Writes via a temp file and an atomic move.
     */
    public static void dropEndlist(Path playlist) {
        try {
            if (!Files.exists(playlist)) {
                return;
            }
            String text = Files.readString(playlist, StandardCharsets.UTF_8);
            String kept = withoutEndlist(text);
            if (kept.equals(text)) {
                return;
            }
            Path tmp = playlist.resolveSibling(playlist.getFileName() + ".resume");
            Files.writeString(tmp, kept, StandardCharsets.UTF_8);
            Files.move(tmp, playlist, StandardCopyOption.REPLACE_EXISTING, StandardCopyOption.ATOMIC_MOVE);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /**
     * Rewrites the cursor playlist {@code text} to its publishable prefix: uploaded segments are kept, segments
     * whose sequence is in {@code skippedSeqs} are stepped over, and the walk stops at the first segment that is
     * neither. The media sequence shifts down by the number of skipped sequences below the window, and the
     * discontinuity sequence up by the number of discontinuities inserted below it. Empty when no segment
     * survives.
     */
    public static Optional<String> publishable(String text, Set<String> uploaded, NavigableSet<Long> skippedSeqs) {
        return publishable(text, uploaded, skippedSeqs, Collections.emptyNavigableSet());
    }

    /**
     * As {@link #publishable(String, Set, NavigableSet)}, also counting {@code encoderBreaks} (sequences whose
     * discontinuity marks an encoder restart) below the window in the discontinuity sequence.
     */
    public static Optional<String> publishable(String text, Set<String> uploaded, NavigableSet<Long> skippedSeqs,
            NavigableSet<Long> encoderBreaks) {
        if (text == null) {
            return Optional.empty();
        }
        long mediaSeq = parse(text).mediaSequence();
        long skippedBelow = skippedSeqs.headSet(mediaSeq, false).size();
        // Discontinuities below the window: one after each run of skipped sequences, plus each encoder break
        // not already adjacent to a skipped sequence.
        long insertedBelow = skippedSeqs.headSet(mediaSeq - 1, false).stream()
                .filter(s -> !skippedSeqs.contains(s + 1)).count()
                + encoderBreaks.headSet(mediaSeq, false).stream()
                        .filter(b -> !skippedSeqs.contains(b) && !skippedSeqs.contains(b - 1)).count();
        List<String> out = new ArrayList<>();
        List<String> block = new ArrayList<>();
        boolean cut = false;        // a real sequence is neither skipped nor uploaded — stop
        int kept = 0;               // segments surviving the rewrite (excludes skipped)
        long sn = mediaSeq;         // real sequence of the next segment line (cursor mediaSeq + index)
        for (String raw : text.split("\\r?\\n")) {
            String line = raw.trim();
            if (line.isEmpty()) {
                continue;
            }
            if (line.startsWith("#")) {
                if (line.startsWith(MEDIA_SEQUENCE)) {
                    out.add(MEDIA_SEQUENCE + (mediaSeq - skippedBelow));
                    // The cursor has no discontinuity sequence of its own: add one for the inserted count.
                    if (insertedBelow > 0 && !text.contains(DISCONTINUITY_SEQUENCE)) {
                        out.add(DISCONTINUITY_SEQUENCE + insertedBelow);
                    }
                } else if (line.startsWith(DISCONTINUITY_SEQUENCE)) {
                    // Shift the existing discontinuity sequence by the inserted count.
                    out.add(DISCONTINUITY_SEQUENCE
                            + (parseLong(line.substring(DISCONTINUITY_SEQUENCE.length()), 0L) + insertedBelow));
                } else if (line.startsWith(ENDLIST)) {
                    // Keep the endlist only when nothing was cut.
                    if (!cut) {
                        out.add(line);
                    }
                } else if (isSegmentTag(line)) {
                    block.add(line);
                } else if (!cut) {
                    out.add(line); // #EXTM3U / #EXT-X-VERSION / #EXT-X-TARGETDURATION / #EXT-X-INDEPENDENT-SEGMENTS
                }
                continue;
            }
            if (!isSafeName(line)) {
                block.clear(); // a malformed segment line is not published: drop its tags
                continue;
            }
            long thisSn = sn++;
            if (cut || skippedSeqs.contains(thisSn) || !uploaded.contains(line)) {
                if (!skippedSeqs.contains(thisSn)) {
                    cut = true; // neither uploaded nor skipped — the contiguous prefix ends here
                }
                block.clear();
                continue;
            }
            // A skipped predecessor leaves no tag of its own, so the first surviving segment after it
            // carries the boundary.
            if (skippedSeqs.contains(thisSn - 1) && !block.contains(DISCONTINUITY)) {
                out.add(DISCONTINUITY);
            }
            out.addAll(block);
            block.clear();
            out.add(line);
            kept++;
        }
        if (kept == 0) {
            return Optional.empty();
        }
        return Optional.of(String.join("\n", out) + "\n");
    }

    private static boolean isSegmentTag(String line) {
        return line.startsWith("#EXTINF")
                || line.startsWith("#EXT-X-PROGRAM-DATE-TIME")
                || line.startsWith("#EXT-X-BYTERANGE")
                || line.equals(DISCONTINUITY);
    }

    /** A bare file name: no path separators, no traversal. */
    private static boolean isSafeName(String line) {
        return !line.contains("/") && !line.contains("\\") && !line.contains("..");
    }

    private static long parseLong(String s, long fallback) {
        try {
            return Long.parseLong(s.trim());
        } catch (NumberFormatException e) {
            return fallback;
        }
    }
}
