package games.brennan.dungeontrain.compat.photo;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;

import javax.imageio.ImageIO;

/**
 * The PNG form of a photo's pixels, as the cross-world photo stores keep them: ARGB pixels, row by row.
 */
public final class PhotoPngCodec {

    /** A decoded picture: its size and its ARGB pixels, row by row. */
    public record Decoded(int width, int height, int[] pixels) {
    }

    private PhotoPngCodec() {
    }

    public static byte[] encode(int width, int height, int[] pixels) throws IOException {
        BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
        image.setRGB(0, 0, width, height, pixels, 0, width);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return out.toByteArray();
    }

    public static Decoded decode(byte[] png) throws IOException {
        BufferedImage image = ImageIO.read(new ByteArrayInputStream(png));
        if (image == null) {
            throw new IOException("not a PNG image");
        }
        int width = image.getWidth();
        int height = image.getHeight();
        return new Decoded(width, height, image.getRGB(0, 0, width, height, null, 0, width));
    }
}
