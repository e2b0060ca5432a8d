package games.brennan.dungeontrain.portal;

/**
 * Pure chunk-reach math for the portal twin.
 *
 * <p>{@link #chunkRadius} derives how many chunks around the twin anchor must be loaded so
 * the out-tile's chunks are available for readback, clamped to the view distance (but never
 * below {@link #MIN_RADIUS}).</p>
 */
public final class PortalTwinChunkReach {

    /** Minimum chunk radius returned by {@link #chunkRadius}. */
    public static final int MIN_RADIUS = 2;

    /** Reach extension in chunks. */
    public static final int ENTITY_TICK_MARGIN = 2;

    private PortalTwinChunkReach() {}

    /** Tile radius of a follow window of {@code budgetTiles} slots (a square of tiles), capped at 5. */
    public static int windowRadius(int budgetTiles) {
        if (budgetTiles <= 1) {
            return 0;
        }
        // Side rounds up so all slots fit: 10 slots give side 4 and radius 2; 9 give side 3 and
        // radius 1.
        int side = (int) Math.ceil(Math.sqrt(budgetTiles));
        return Math.min(5, side / 2);
    }

    /**
     * How far out from the in-room anchor the twin anchor must be set, in world blocks, so
     * the tile one past {@link #windowRadius} is covered.
     */
    public static int reachBlocks(boolean tiles, int roomLength, int roomWidth, int budgetTiles, int spanX) {
        // Stays at least 1 when both room sizes are zero.
        int pitch = Math.max(1, Math.max(roomLength, roomWidth));
        int base = Math.max(pitch, spanX);
        if (!tiles) {
            return base;
        }
        int tilesOut = windowRadius(budgetTiles) + 1;
        return Math.max(base, tilesOut * pitch);
    }

    /**
     * Chunk radius to load around the twin anchor: reach plus a two-chunk margin, clamped to
     * the view distance (at least 2).
     */
    public static int chunkRadius(int reachBlocks, int viewDistance) {
        // Negative reach counts as zero. For 40 blocks: ceil(40/16) = 3, plus the margin gives 5.
        int chunks = ceilDiv(Math.max(0, reachBlocks), 16) + ENTITY_TICK_MARGIN;
        int cap = Math.max(MIN_RADIUS, viewDistance);
        // With view distance 4 that 5 becomes 4; a view distance below 2 still yields 2.
        return Math.max(MIN_RADIUS, Math.min(cap, chunks));
    }

    private static int ceilDiv(int a, int b) {
        return (a + b - 1) / b;
    }
}
