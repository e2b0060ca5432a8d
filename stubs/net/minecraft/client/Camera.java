// Stand-in for Minecraft's Camera: first person, at the player's eyes.
package net.minecraft.client;

import net.minecraft.world.phys.Vec3;

public final class Camera {
    public Vec3 getPosition() {
        var p = Minecraft.getInstance().player;
        return p == null ? Vec3.ZERO : new Vec3(p.getX(), p.getY() + 1.62, p.getZ());
    }
}
