// Stand-in for Sable's SubLevel: a moving body whose blocks sit in a plot, placed in the world by its pose.
package dev.ryanhcode.sable.sublevel;

import dev.ryanhcode.sable.sublevel.plot.LevelPlot;
import java.util.UUID;
import org.joml.Vector3d;

public class SubLevel {
    private final UUID id;
    private final LevelPlot plot;
    /** The pose: the world position of the pivot, a point of the plot. */
    private final Vector3d position = new Vector3d();
    private final Vector3d pivot = new Vector3d();
    private final Vector3d lastPivot = new Vector3d();
    private final Vector3d massSum = new Vector3d();
    private int mass;
    private boolean removed;

    public SubLevel(UUID id, LevelPlot plot) {
        this.id = id;
        this.plot = plot;
    }

    public UUID getUniqueId() { return id; }

    public LevelPlot getPlot() { return plot; }

    public boolean isRemoved() { return removed; }

    public void markRemoved() { removed = true; }

    public Vector3d position() { return position; }

    /** The pose the game logic sees: where the pivot is in the world. */
    public Pose logicalPose() { return new Pose(position); }

    public record Pose(org.joml.Vector3dc position) {}

    public Vector3d pivot() { return pivot; }

    /** The pivot before the last change of mass. */
    public Vector3d lastPivot() { return lastPivot; }

    /** Plot point to world point, in place. */
    public Vector3d toWorld(Vector3d v) { return v.sub(pivot).add(position); }

    /** World point to plot point, in place. */
    public Vector3d toPlot(Vector3d v) { return v.sub(position).add(pivot); }

    /** A block came or went at a plot position: the body re-centres on its new centre of mass. */
    public void changeMass(int x, int y, int z, int delta) {
        massSum.add(delta * (x + 0.5), delta * (y + 0.5), delta * (z + 0.5));
        mass += delta;
        lastPivot.set(pivot);
        if (mass > 0) pivot.set(massSum).div(mass);
    }
}
