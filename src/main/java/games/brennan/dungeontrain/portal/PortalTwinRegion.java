package games.brennan.dungeontrain.portal;

/** Plain version of the mod's twin space: a band of block heights, {@code minY} inclusive to {@code maxY} exclusive. */
public record PortalTwinRegion(int minY, int maxY) {

    public boolean contains(int y) {
        return y >= minY && y < maxY;
    }
}
