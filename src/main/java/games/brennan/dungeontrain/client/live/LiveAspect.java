package games.brennan.dungeontrain.client.live;

/**
 * The stream's frame shape and the crop of the window that fills it. The frame follows the window's proportion,
 * held between 4:3 and 16:9; a wider or taller window is cropped at its centre.
 */
final class LiveAspect {

    static final float MIN_RATIO = 4f / 3f;
    static final float MAX_RATIO = 16f / 9f;

    private LiveAspect() {}

    /** The frame size {w, h} for a window: its proportion, clamped, fitted in a box, both sides even. */
    static int[] frameSize(int boxW, int boxH, int srcW, int srcH) {
        // A window with no height counts as 16:9; a 2560×1080 window (about 2.37) is clamped to
        // 16:9.
        float ratio = Math.max(MIN_RATIO, Math.min(MAX_RATIO, srcH <= 0 ? MAX_RATIO : (float) srcW / srcH));
        int w = boxW, h = Math.round(boxW / ratio);
        if (h > boxH) {
            h = boxH;
            w = Math.round(boxH * ratio);
        }
        // "& ~1" rounds an odd side down and 2 is the floor. A 1280×720 box: a 1920×1080 window
        // gives {1280, 720}, a 1024×768 one gives {960, 720}.
        return new int[] {Math.max(2, w & ~1), Math.max(2, h & ~1)};
    }

    /** The centred part {x0, y0, x1, y1} of a {@code srcW×srcH} framebuffer with the proportion of {@code dstW×dstH}. */
    static int[] cropRect(int srcW, int srcH, int dstW, int dstH) {
        // Cross-multiplied in long so large sizes cannot overflow. A source wider than the target
        // loses its sides: 1920×1080 into 960×720 keeps width 1440 from x 240.
        if ((long) srcW * dstH > (long) dstW * srcH) {
            int w = Math.round((float) srcH * dstW / dstH);
            int x0 = (srcW - w) / 2;
            return new int[] {x0, 0, x0 + w, srcH};
        }
        int h = Math.round((float) srcW * dstH / dstW);
        int y0 = (srcH - h) / 2;
        return new int[] {0, y0, srcW, y0 + h};
    }
}
