// Stand-in for Minecraft's MoveControl: the tick after a mob is told where to go, it steps that way
// (no physics: a fixed step, and none into a solid block, the world's or a carriage's there).
package net.minecraft.world.entity.ai.control;

import dev.ryanhcode.sable.sublevel.ServerSubLevel;
import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.level.Level;

public class MoveControl {
    /** Blocks a mob covers in a tick at speed 1. */
    private static final double STEP = 0.2;

    private final Mob mob;
    private double wantedX, wantedZ, speedModifier;
    private boolean moving;

    public MoveControl(Mob mob) {
        this.mob = mob;
    }

    public void setWantedPosition(double x, double y, double z, double speed) {
        wantedX = x;
        wantedZ = z;
        speedModifier = speed;
        moving = true;
    }

    public void tick() {
        if (!moving) return;
        moving = false;
        double dx = wantedX - mob.getX(), dz = wantedZ - mob.getZ(), distance = Math.sqrt(dx * dx + dz * dz);
        if (distance < 1.0E-4) return;
        double step = Math.min(distance, STEP * speedModifier);
        double x = mob.getX() + dx / distance * step, z = mob.getZ() + dz / distance * step;
        BlockPos feet = BlockPos.containing(x, mob.getY(), z);
        if (solid(mob.level(), feet) || solid(mob.level(), feet.above())) return;
        mob.setPos(x, mob.getY(), z);
    }

    private static boolean solid(Level level, BlockPos pos) {
        // A sub-level's block there collides too, as Sable makes it.
        BlockPos carried = level instanceof ServerLevel server ? ServerSubLevel.hitAt(server, pos) : pos;
        return !level.getBlockState(pos).getCollisionShape(level, pos).isEmpty()
            || !level.getBlockState(carried).getCollisionShape(level, carried).isEmpty();
    }
}
