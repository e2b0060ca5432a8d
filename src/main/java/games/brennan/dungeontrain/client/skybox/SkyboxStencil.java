package games.brennan.dungeontrain.client.skybox;

import net.minecraft.client.Minecraft;

/** The skybox is masked through the stencil buffer, which the main framebuffer lacks until asked for. */
public final class SkyboxStencil {

    private SkyboxStencil() {}

    /** Asks for a stencil buffer on the main framebuffer; run on the main thread. */
    public static void requestStencil() {
        Minecraft.getInstance().getMainRenderTarget().enableStencil();
    }
}
