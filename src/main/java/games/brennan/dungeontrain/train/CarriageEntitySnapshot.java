package games.brennan.dungeontrain.train;

import games.brennan.dungeontrain.ship.ManagedShip;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.Entity;

import org.joml.Vector3d;

/**
 * Plain version of the mod's train: whether an entity is within one carriage's footprint, the
 * plot cells from the carriage's floor at {@code origin} up to the top of its shell.
 */
public final class CarriageEntitySnapshot {

    private CarriageEntitySnapshot() {}

    /** Whether {@code entity}, where the ship is now, stands within the carriage at plot {@code origin}. */
    public static boolean inFootprint(ManagedShip ship, BlockPos origin, CarriageDims dims, Entity entity) {
        Vector3d local = ship.worldToShip(new Vector3d(entity.getX(), entity.getY(), entity.getZ()));
        return inFootprint(origin, dims, local.x - origin.getX(), local.y - origin.getY(), local.z - origin.getZ());
    }

    /** Whether a point, given relative to the carriage's {@code origin}, lies within its cells. */
    public static boolean inFootprint(BlockPos origin, CarriageDims dims, double localX, double localY, double localZ) {
        return localX >= 0 && localX < dims.length()
                && localY >= 0 && localY < dims.height() + 1
                && localZ >= 0 && localZ < dims.width();
    }
}
