package games.brennan.dungeontrain.portal;

import java.util.List;

/** Plain version of the mod's portal carriages: the tiles a portal room is laid in, the base room at (0, 0). */
public record PortalRoomTiling(List<Tile> tiles) {

    /** One tile, in whole rooms from the base room. */
    public record Tile(int dx, int dz) {}

    public boolean isBaseOnly() {
        return tiles.size() <= 1;
    }
}
