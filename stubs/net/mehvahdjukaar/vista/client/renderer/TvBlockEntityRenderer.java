// Stand-in for the Vista mod's TV renderer: the screen quad it draws.
package net.mehvahdjukaar.vista.client.renderer;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import org.joml.Matrix4f;

public final class TvBlockEntityRenderer {
    private TvBlockEntityRenderer() {}

    public static void addQuad(VertexConsumer vc, PoseStack poseStack, float x0, float y0, float x1, float y1, int light) {
        Matrix4f m = poseStack.last().pose();
        vc.addVertex(m, x0, y0, 0f).setUv(1f, 1f).setLight(light);
        vc.addVertex(m, x1, y0, 0f).setUv(0f, 1f).setLight(light);
        vc.addVertex(m, x1, y1, 0f).setUv(0f, 0f).setLight(light);
        vc.addVertex(m, x0, y1, 0f).setUv(1f, 0f).setLight(light);
    }
}
