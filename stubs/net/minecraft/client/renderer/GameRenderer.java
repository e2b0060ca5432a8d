// Stand-in for Minecraft's GameRenderer: names the position-and-texture shader (no OpenGL here).
package net.minecraft.client.renderer;

public final class GameRenderer {
    private GameRenderer() {}

    public static Object getPositionTexShader() { return "position_tex"; }
}
