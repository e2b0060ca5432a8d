// Stand-in for Mojang's PoseStack: the GUI's transform stack; the plain drawing takes its calls without depth.
package com.mojang.blaze3d.vertex;

public final class PoseStack {
    public void pushPose() {}

    public void translate(float x, float y, float z) {}

    public void popPose() {}
}
