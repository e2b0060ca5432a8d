package games.brennan.dungeontrain.client.live;

/**
 * Where the worn TV's stream panel sits on the HUD: top right, a margin in from the edges, as wide
 * as asked and as tall as the stream's aspect ratio makes it.
 */
public final class LiveHeadViewer {

    /** Distance of the panel from the screen's edges. */
    static final int MARGIN = 4;

    /** A panel's rectangle in GUI pixels. */
    public record Box(int x, int y, int w, int h) {}

    private LiveHeadViewer() {}

    public static Box layout(int guiWidth, int boxWidth, float aspectRatio) {
        return new Box(guiWidth - boxWidth - MARGIN, MARGIN, boxWidth, Math.round(boxWidth / aspectRatio));
    }

    public static boolean contains(Box box, double x, double y) {
        return x >= box.x() && y >= box.y() && x < box.x() + box.w() && y < box.y() + box.h();
    }
}
