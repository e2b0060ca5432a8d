// Stand-in for Minecraft's Sensing: whether a mob can see another entity, eye to eye past the level's solid blocks.
package net.minecraft.world.entity.ai.sensing;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.phys.Vec3;

public class Sensing {
    private final Mob mob;

    public Sensing(Mob mob) {
        this.mob = mob;
    }

    public boolean hasLineOfSight(Entity other) {
        Vec3 from = mob.getEyePosition();
        Vec3 to = other.getEyePosition();
        double length = from.distanceTo(to);
        for (double t = 0; t < length; t += 0.1) {
            BlockPos pos = BlockPos.containing(from.x + (to.x - from.x) * t / length,
                from.y + (to.y - from.y) * t / length, from.z + (to.z - from.z) * t / length);
            if (!mob.level().getBlockState(pos).getCollisionShape(mob.level(), pos).isEmpty()) return false;
        }
        return true;
    }
}
