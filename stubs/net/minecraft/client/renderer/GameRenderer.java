// Stand-in for Minecraft's GameRenderer: its camera, at the player's eyes, and the name of the position-and-texture shader (no OpenGL here).
package net.minecraft.client.renderer;

import net.minecraft.client.Camera;

public final class GameRenderer {
    private final Camera camera = new Camera();

    public Camera getMainCamera() { return camera; }

    public static Object getPositionTexShader() { return "position_tex"; }
}
