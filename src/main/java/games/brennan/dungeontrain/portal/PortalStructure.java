package games.brennan.dungeontrain.portal;

import games.brennan.dungeontrain.train.CarriageDims;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Vec3i;

/**
 * Plain version of the mod's portal carriages: one portal in the twin space. Its span (an entry and an exit
 * carriage end to end along X) starts at {@code origin}; its room lies beside the span across +Z, tiled in
 * whole rooms when the mode tiles, with copies at its exit sites.
 */
public record PortalStructure(BlockPos origin, PortalCarriageRole kind, Mode mode, Vec3i roomSize,
                              PortalRoomTiling tiling, PortalExitSites exitCopies) {

    /** Whether the room repeats in tiles around its base room, or stands alone. */
    public enum Mode {
        ROOM,
        TILED;

        public boolean tiles() {
            return this == TILED;
        }
    }

    public int roomLength() {
        return roomSize.getX();
    }

    public int roomWidth() {
        return roomSize.getZ();
    }

    /** How many tiles a window of play spans: the tiles laid, at least {@code min}. */
    public int tileBudget(int min) {
        return Math.max(min, tiling.tiles().size());
    }

    /** The span along X: the entry and the exit carriage. */
    public int spanX(CarriageDims dims) {
        return 2 * dims.length();
    }

    /** The base room's corner: centred on the span along X, just past the carriages across Z. */
    public BlockPos roomOrigin(CarriageDims dims, PortalCarriageLayout layout) {
        return origin.offset((spanX(dims) - roomLength()) / 2, layout.floorY(), layout.width());
    }

    /** The corner of one tile: the base room moved by whole rooms. */
    public BlockPos tileOrigin(CarriageDims dims, PortalCarriageLayout layout, PortalRoomTiling.Tile tile) {
        return roomOrigin(dims, layout).offset(tile.dx() * roomLength(), 0, tile.dz() * roomWidth());
    }
}
