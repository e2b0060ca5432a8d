package games.brennan.dungeontrain.portal;

/** Plain version of the mod's portal seal: the horizontal cut that hides the world above a sealed portal room. */
public final class PortalSealPlane {

    private PortalSealPlane() {}

    /**
     * One cut: while {@code sealed}, everything at or above {@code planeY} is hidden, and so is every block at
     * or above the room's roof {@code roofY} ({@link Integer#MAX_VALUE} when the roof is not known).
     */
    public record Cut(boolean sealed, int planeY, int roofY) {

        public static final Cut NONE = new Cut(false, Integer.MAX_VALUE, Integer.MAX_VALUE);

        /** Whether the span from {@code minY} to {@code maxY} lies wholly above the plane. */
        public boolean hides(double minY, double maxY) {
            return sealed && minY >= planeY && maxY > minY;
        }

        public boolean hidesBlock(int y) {
            return sealed && y >= roofY;
        }
    }
}
