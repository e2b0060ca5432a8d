/*
 * Adapts a Sable server sub-level to ManagedShip. The sub-level's UUID gives its identity, its
 * plot-to-world transform maps coordinates, and the driver object is handed back unchanged.
 */
package games.brennan.dungeontrain.ship.sable;

import dev.ryanhcode.sable.sublevel.ServerSubLevel;
import dev.ryanhcode.sable.sublevel.plot.LevelPlot;

import games.brennan.dungeontrain.ship.ManagedShip;

import java.util.UUID;

import org.joml.Vector3d;
import org.joml.primitives.AABBd;
import org.joml.primitives.AABBdc;

/** Plain version of the mod's train: a ship that is a Sable sub-level. */
public final class SableManagedShip implements ManagedShip {

    private final ServerSubLevel subLevel;
    private final Object driver;

    public SableManagedShip(ServerSubLevel subLevel, Object driver) {
        this.subLevel = subLevel;
        this.driver = driver;
    }

    /** The live sub-level, or {@code null} once it was removed. */
    public ServerSubLevel subLevel() {
        // The ship helpers in this document check this for null and treat a removed sub-level as
        // having no blocks.
        return subLevel.isRemoved() ? null : subLevel;
    }

    @Override
    public long id() {
        // Folds the 128-bit UUID into one long by XOR-ing its high and low halves, so the same
        // sub-level always yields the same id.
        return subLevel.getUniqueId().getMostSignificantBits() ^ subLevel.getUniqueId().getLeastSignificantBits();
    }

    @Override
    public UUID subLevelId() {
        return subLevel.getUniqueId();
    }

    @Override
    public boolean isResident() {
        return !subLevel.isRemoved();
    }

    @Override
    public AABBdc worldAABB() {
        LevelPlot plot = subLevel.getPlot();
        Vector3d min = shipToWorld(new Vector3d(plot.getMin().getX(), plot.getMin().getY(), plot.getMin().getZ()));
        // Adding one to each max coordinate makes the box reach the far face of the last block.
        // For example, plot cells 0 to 3 give a corner at 4, spanning four blocks.
        Vector3d max = shipToWorld(new Vector3d(plot.getMax().getX() + 1, plot.getMax().getY() + 1, plot.getMax().getZ() + 1));
        return new AABBd(min, max);
    }

    @Override
    public Vector3d shipToWorld(Vector3d point) {
        return subLevel.toWorld(point);
    }

    @Override
    public Vector3d worldToShip(Vector3d point) {
        return subLevel.toPlot(point);
    }

    @Override
    public Object getKinematicDriver() {
        return driver;
    }
}
