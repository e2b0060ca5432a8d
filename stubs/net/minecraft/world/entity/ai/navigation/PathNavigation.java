// Stand-in for Minecraft's PathNavigation: a mob's path finding; no mob walks a path in the stand-in.
package net.minecraft.world.entity.ai.navigation;

public class PathNavigation {
    /** Drops the current path; there is none to drop. */
    public void stop() {}
}
