/*
 * Checks the reader that takes a PAM (P7) header off a frame stream. read consumes exactly the
 * header from an InputStream and returns the frame size, leaving the pixel bytes unread. It
 * returns null for a stream that is already empty and throws on a cut-off, non-RGBA or overlong
 * header. parse applies the same checks to a header already held as text, returning null instead
 * of throwing.
 */
package games.brennan.dungeontrain.client.live;

import static org.junit.jupiter.api.Assertions.*;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import org.junit.jupiter.api.Test;

class LiveFrameShapeTest {

    /**
     * HEIGHT is fixed at 3, so a width of 2 gives the ratio 2/3 checked below; only width, depth
     * and tuple type vary between cases.
     */
    private static String header(String width, String depth, String type) {
        return "P7\nWIDTH " + width + "\nHEIGHT 3\nDEPTH " + depth + "\nMAXVAL 255\nTUPLTYPE " + type + "\nENDHDR\n";
    }

    private static InputStream in(String s) {
        return new ByteArrayInputStream(s.getBytes(StandardCharsets.US_ASCII));
    }

    @Test
    void readStopsAtHeaderEndAndReturnsSize() throws IOException {
        // The trailing "PIX" stands where pixel data would start; if read went past ENDHDR those
        // bytes would be gone.
        InputStream in = in(header("2", "4", "RGB_ALPHA") + "PIX");
        LiveFrameShape.Size size = LiveFrameShape.read(in);
        assertEquals(new LiveFrameShape.Size(2, 3), size);
        assertEquals(2f / 3f, size.ratio());
        assertEquals("PIX", new String(in.readAllBytes(), StandardCharsets.US_ASCII));
    }

    @Test
    void readReturnsNullOnlyAtCleanEndOfStream() throws IOException {
        // An empty stream counts as a clean end between frames and gives null, while a stream that
        // stops inside a header is an error.
        assertNull(LiveFrameShape.read(in("")));
        IOException cut = assertThrows(IOException.class, () -> LiveFrameShape.read(in("P7\nWIDTH 2\n")));
        assertTrue(cut.getMessage().contains("cut off"));
    }

    @Test
    void readRejectsNonRgbaAndOverlongHeaders() {
        // DEPTH 3 with tuple type RGB fails because only four-channel RGB_ALPHA frames are
        // accepted.
        IOException rgb = assertThrows(IOException.class, () -> LiveFrameShape.read(in(header("2", "3", "RGB"))));
        assertTrue(rgb.getMessage().contains("RGBA"));
        // The P7 line plus MAX_HEADER_BYTES comment characters exceeds the limit before ENDHDR is
        // reached.
        IOException tooLong = assertThrows(IOException.class,
                () -> LiveFrameShape.read(in("P7\n" + "#".repeat(LiveFrameShape.MAX_HEADER_BYTES) + "\nENDHDR\n")));
        assertTrue(tooLong.getMessage().contains("too long"));
    }

    @Test
    void parseAcceptsOnlyCanonicalRgbaWithinBounds() {
        // 4096 is the widest width accepted; 4097, 0 and a non-numeric width below all give null.
        assertEquals(new LiveFrameShape.Size(4096, 3), LiveFrameShape.parse(header("4096", "4", "RGB_ALPHA")));
        assertNull(LiveFrameShape.parse(null));
        // Swaps the leading "P7\n" for "P6\n", so the magic number alone makes it fail.
        assertNull(LiveFrameShape.parse("P6\n" + header("2", "4", "RGB_ALPHA").substring(3)));
        assertNull(LiveFrameShape.parse(header("4097", "4", "RGB_ALPHA")));
        assertNull(LiveFrameShape.parse(header("0", "4", "RGB_ALPHA")));
        assertNull(LiveFrameShape.parse(header("two", "4", "RGB_ALPHA")));
        assertNull(LiveFrameShape.parse(header("2", "4", "GRAYSCALE_ALPHA")));
        // MAXVAL 65535 would mean 16-bit samples, which parse turns down.
        assertNull(LiveFrameShape.parse(header("2", "4", "RGB_ALPHA").replace("MAXVAL 255", "MAXVAL 65535")));
    }
}
