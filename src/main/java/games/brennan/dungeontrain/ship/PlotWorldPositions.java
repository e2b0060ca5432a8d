package games.brennan.dungeontrain.ship;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

import org.joml.Vector3d;

/**
 * Where a flat {@link BlockPos} of a managed ship's plot actually sits in the world, which is
 * not the same thing once the ship has moved.
 */
public final class PlotWorldPositions {

    private PlotWorldPositions() {}

    /** The world point of a point inside the plot-cell box. Off a ship it is the box itself. */
    public static Vec3 worldPoint(Level level, BlockPos pos, double dx, double dy, double dz) {
        double x = pos.getX() + dx;
        double y = pos.getY() + dy;
        double z = pos.getZ() + dz;
        if (!(level instanceof ServerLevel server)) return new Vec3(x, y, z);
        ManagedShip ship = Shipyards.of(server).findAt(pos);
        if (ship == null) return new Vec3(x, y, z);
        org.joml.Vector3d world = ship.shipToWorld(new org.joml.Vector3d(x, y, z));
        return new Vec3(world.x, world.y, world.z);
    }

    public static Vec3 worldCenter(Level level, BlockPos pos) {
        return worldPoint(level, pos, 0.5, 0.5, 0.5);
    }

    /** {@code pos} projected to world space and floored back to a block — for block-level APIs. */
    public static BlockPos worldBlock(Level level, BlockPos pos) {
        return BlockPos.containing(worldCenter(level, pos));
    }
}
