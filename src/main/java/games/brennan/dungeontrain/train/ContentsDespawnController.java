package games.brennan.dungeontrain.train;

/**
 * Plain version of the mod's train: which entities ride a carriage group that leaves the level
 * and so leave with it.
 */
public final class ContentsDespawnController {

    private ContentsDespawnController() {}

    /** Aboard: carried by the group, or inside its world box. */
    public static boolean isAboard(boolean carried, double x, double y, double z,
                                   double minX, double minY, double minZ,
                                   double maxX, double maxY, double maxZ) {
        return carried || (x >= minX && x <= maxX && y >= minY && y <= maxY && z >= minZ && z <= maxZ);
    }
}
