package games.brennan.dungeontrain.client.live;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

import org.jetbrains.annotations.Nullable;

/**
 * Reads a per-frame PAM header — {@code P7 ... ENDHDR\n} — and reports
 * the frame's dimensions. Only the canonical RGBA form is accepted
 * ({@code DEPTH 4}, {@code MAXVAL 255}, {@code TUPLTYPE RGB_ALPHA});
 * anything else is rejected loudly rather than silently wrong-sized.
 *
 * <p>Pure parsing, no GL or AWT.</p>
 */
public final class LiveFrameShape {

    /** Bound on the header length. Keeps a wedged stream from growing
     * unbounded. */
    static final int MAX_HEADER_BYTES = 256;

    /** Sanity bound on a single axis. */
    static final int MAX_SIDE = 4096;

    /** The ASCII sentinel that terminates the header. */
    private static final byte[] END = "ENDHDR\n".getBytes(StandardCharsets.US_ASCII);

    private LiveFrameShape() { }

    /** The dimensions of one frame. */
    public record Size(int width, int height) {
        /** width / height. */
        public float ratio() {
            return (float) width / height;
        }
    }

    /**
     * Read one frame header off {@code in} and return its size, or null at
     * a clean end of stream. Blocks until a full header has arrived.
     *
     * @throws IOException if the stream ends mid-header, the header is too
     *                     long, or it isn't a recognisable RGBA frame header
     */
    @Nullable
    static Size read(InputStream in) throws IOException {
        byte[] buf = new byte[MAX_HEADER_BYTES];
        int n = 0;
        while (true) {
            int b = in.read();
            if (b < 0) {
                if (n == 0) return null; // clean EOF at a frame boundary
                throw new IOException("frame header cut off");
            }
            if (n == buf.length) {
                throw new IOException("frame header too long");
            }
            buf[n++] = (byte) b;
            // Stop as soon as the header sentinel is in the buffer. Reading
            // byte-by-byte means we never consume past this frame's header.
            if (endsWithEnd(buf, n)) break;
        }
        Size s = parse(new String(buf, 0, n, StandardCharsets.US_ASCII));
        if (s == null) {
            throw new IOException("not an RGBA frame header");
        }
        return s;
    }

    /** True when the last {@link #END} bytes of {@code buf[0..n)} match. */
    private static boolean endsWithEnd(byte[] buf, int n) {
        if (n < END.length) return false;
        for (int i = 0; i < END.length; i++) {
            if (buf[n - END.length + i] != END[i]) return false;
        }
        return true;
    }

    /**
     * Parse a PAM header into a frame size, or null if it isn't an RGBA
     * frame within bounds. Accepts only: {@code P7}, {@code DEPTH 4},
     * {@code MAXVAL 255}, {@code TUPLTYPE RGB_ALPHA}.
     */
    @Nullable
    static Size parse(@Nullable String header) {
        if (header == null || !header.startsWith("P7\n")) return null;
        int w = -1, h = -1, depth = -1, maxval = -1;
        String type = null;
        for (String line : header.split("\n")) {
            String[] kv = line.trim().split("\\s+", 2);
            if (kv.length < 2) continue;
            try {
                switch (kv[0]) {
                    case "WIDTH" -> w = Integer.parseInt(kv[1]);
                    case "HEIGHT" -> h = Integer.parseInt(kv[1]);
                    case "DEPTH" -> depth = Integer.parseInt(kv[1]);
                    case "MAXVAL" -> maxval = Integer.parseInt(kv[1]);
                    case "TUPLTYPE" -> type = kv[1];
                    default -> { /* ignore */ }
                }
            } catch (NumberFormatException e) {
                return null;
            }
        }
        if (depth != 4 || maxval != 255 || !"RGB_ALPHA".equals(type)) return null;
        if (w <= 0 || h <= 0 || w > MAX_SIDE || h > MAX_SIDE) return null;
        return new Size(w, h);
    }
}
