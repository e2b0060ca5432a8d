package games.brennan.dungeontrain.ship;

import java.util.UUID;

import org.joml.Vector3d;
import org.joml.primitives.AABBdc;

/**
 * Plain version of the mod's train: one moving ship (a carriage group) whose blocks sit in a
 * plot of the shipyard and whose pose places them in the world.
 */
public interface ManagedShip {

    long id();

    /** The id of the sub-level behind the ship, stable while the ship comes and goes. */
    UUID subLevelId();

    /** Whether the ship is in the level now. */
    boolean isResident();

    /** The world box the ship's plot covers now. */
    AABBdc worldAABB();

    /** Plot (ship) coordinates to world coordinates, in place. */
    Vector3d shipToWorld(Vector3d point);

    /** World coordinates to plot (ship) coordinates, in place. */
    Vector3d worldToShip(Vector3d point);

    /** What moves the ship: the train's {@code TrainTransformProvider}. */
    Object getKinematicDriver();
}
