package games.brennan.dungeontrain.portal;

/**
 * The carriage corridor in <b>local</b> coordinates, plus the classifications built on it:
 * near-door, far-door, baffles, crossing-zone, twin-side, and the padded bounds used by
 * the corridor and approach tests.
 */
public record PortalCarriageLayout(int length, int height, int width) {

    /** Walls either side of a three-block interior. */
    public static final int MIN_WIDTH = 5;

    /** Floor, ceiling and a two-block interior. */
    public static final int MIN_HEIGHT = 4;

    /** Doors and baffles at both ends with a crossing zone at least one block long. */
    public static final int MIN_LENGTH = 7;

    /** Padding added around the corridor cells in {@link #localBounds}. */
    private static final double PAD = 0.5;

    /** How far inside each long wall the swap zone ends ({@link #insideSwapZone}). */
    public static final double SWAP_WALL_INSET = 0.25;

    public PortalCarriageLayout {
        if (length < MIN_LENGTH) {
            throw new IllegalArgumentException(
                "carriage length " + length + " < " + MIN_LENGTH);
        }
        if (height < MIN_HEIGHT) {
            throw new IllegalArgumentException(
                "carriage height " + height + " < " + MIN_HEIGHT);
        }
        if (width < MIN_WIDTH) {
            throw new IllegalArgumentException(
                "carriage width " + width + " < " + MIN_WIDTH);
        }
    }

    public double midX() {
        return length / 2.0;
    }

    public int nearDoorX() {
        return 0;
    }

    public int farDoorX() {
        return length - 1;
    }

    /** End dead zones: positions up to a baffle are outside the crossing zone. */
    public int nearBaffleX() {
        return 2;
    }

    public int farBaffleX() {
        return length - 3;
    }

    /** The doorway's Z index: the centre column for odd widths. */
    public int doorZ() {
        return width / 2;
    }

    /** The baffles sit in line with the door. */
    public int baffleZ() {
        return doorZ();
    }

    /** The column beside the door. */
    public int detourZ() {
        return doorZ() + 1;
    }

    public int floorY() {
        return 0;
    }

    public int ceilingY() {
        return height - 1;
    }

    public int interiorHeight() {
        return height - 2;
    }

    public int interiorMinZ() {
        return 1;
    }

    public int interiorMaxZ() {
        return width - 2;
    }

    /** The region strictly between the two baffles. */
    public boolean isCrossingZone(int localX) {
        return localX > nearBaffleX() && localX < farBaffleX();
    }

    /** Every solid shell cell in a corridor-local slice (dx in 0..length-1, dz 0..width-1). */
    public boolean isShellCell(int dx, int dy, int dz) {
        // The floor is open across the crossing zone's interior.
        if (dy == floorY() && isCrossingZone(dx)
                && dz >= interiorMinZ() && dz <= interiorMaxZ()) {
            return false;
        }
        if (dy == floorY() || dy == ceilingY()) {
            return true;
        }
        if (dz < interiorMinZ() || dz > interiorMaxZ()) {
            return true;
        }
        if (dx == nearDoorX() || dx == farDoorX()) {
            return !isDoorwayCell(dy, dz);
        }
        return false;
    }

    /** The doorway opening: the door's Z index, up to two blocks above the floor. */
    public boolean isDoorwayCell(int dy, int dz) {
        return dz == doorZ() && dy <= floorY() + 2;
    }

    /** Whether a local X is on the twin side: past the midpoint for ENTRY, before it otherwise. */
    public boolean isTwinSideLocalX(double localX, PortalCarriageRole role) {
        return role == PortalCarriageRole.ENTRY ? localX > midX() : localX < midX();
    }

    public record Bounds(double minX, double minY, double minZ,
                         double maxX, double maxY, double maxZ) {
    }

    /**
     * Whether a local-coordinate point sits inside the portal's approach trigger box: within
     * the bounds' Y and Z extent, and within {@code lead} blocks outside the role's end of
     * the bounds — before {@code minX} for ENTRY, past {@code maxX} otherwise.
     */
    public boolean insideApproach(
        double localX, double localY, double localZ, PortalCarriageRole role, int lead) {
        Bounds b = localBounds();
        if (localY < b.minY() || localY > b.maxY()
            || localZ < b.minZ() || localZ > b.maxZ()) {
            return false;
        }
        return role == PortalCarriageRole.ENTRY
            ? localX < b.minX() && localX >= b.minX() - lead
            : localX > b.maxX() && localX <= b.maxX() + lead;
    }

    /** The corridor as a local-coordinate box, padded by {@link #PAD} on every side. */
    public Bounds localBounds() {
        return new Bounds(-PAD, floorY() - PAD, interiorMinZ() - PAD,
            length + PAD, ceilingY() + PAD, interiorMaxZ() + 1 + PAD);
    }

    /**
     * Whether a local position is inside {@link #localBounds}; beyond either end plane only
     * the doorway column counts.
     */
    public boolean insideCorridor(double localX, double localY, double localZ) {
        Bounds b = localBounds();
        boolean inBox = localX >= b.minX() && localX <= b.maxX()
            && localY >= b.minY() && localY <= b.maxY()
            && localZ >= b.minZ() && localZ <= b.maxZ();
        if (!inBox) {
            return false;
        }
        boolean pastAnEndPlane = localX < 0.0 || localX > length;
        return !pastAnEndPlane || inDoorwayColumn(localY, localZ);
    }

    /**
     * Whether a position is inside the corridor and at least {@link #SWAP_WALL_INSET} clear
     * of both long walls.
     */
    public boolean insideSwapZone(double localX, double localY, double localZ) {
        if (!insideCorridor(localX, localY, localZ)) {
            return false;
        }
        return localZ >= interiorMinZ() + SWAP_WALL_INSET
            && localZ <= interiorMaxZ() + 1 - SWAP_WALL_INSET;
    }

    /** The doorway column: the door's Z block, one to three blocks above the floor, padded. */
    public boolean inDoorwayColumn(double localY, double localZ) {
        return localZ >= doorZ() && localZ <= doorZ() + 1
            && localY >= floorY() + 1 - PAD && localY <= floorY() + 3 + PAD;
    }

    /** Which copy a local X belongs to: 1 past the midpoint, 0 otherwise. */
    public int copyForLocalX(double localX) {
        return localX > midX() ? 1 : 0;
    }
}
