package games.brennan.dungeontrain.ship.sable;

import dev.ryanhcode.sable.sublevel.ServerSubLevel;

import org.joml.Vector3d;

/**
 * Plain version of the mod's train: Sable re-centres a sub-level on its centre of mass whenever
 * a block comes or goes, which would shift the whole carriage. The pin moves the pose by the
 * same amount, so every block stays where it was in the world.
 */
public final class CarriagePivotPin {

    private CarriagePivotPin() {}

    public static void repinAfterMassChange(ServerSubLevel sub) {
        Vector3d shift = new Vector3d(sub.pivot()).sub(sub.lastPivot());
        sub.position().add(shift);
        sub.lastPivot().set(sub.pivot());
    }
}
