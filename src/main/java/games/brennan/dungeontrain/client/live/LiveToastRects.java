package games.brennan.dungeontrain.client.live;

import com.mojang.blaze3d.pipeline.RenderTarget;

/**
 * The toasts (advancements, recipes) sit at the window's top right, which the stream's crop may cut off; they are
 * copied into the frame's top right corner. No toast is shown by the mod's own code, so there is nothing to copy.
 */
final class LiveToastRects {

    private LiveToastRects() {}

    static void copyOver(RenderTarget main, RenderTarget target, int[] crop) {}
}
