// Stand-in for Minecraft's PathNavigation: the host stand-in finds no paths, so there is never one to stop.
package net.minecraft.world.entity.ai.navigation;

public class PathNavigation {
    public void stop() {}
}
