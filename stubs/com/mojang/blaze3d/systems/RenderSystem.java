// Stand-in for Minecraft's RenderSystem: keeps the projection and model-view matrices and the shader's texture; shader and blend calls are taken.
package com.mojang.blaze3d.systems;

import com.mojang.blaze3d.vertex.VertexSorting;
import java.util.function.Supplier;
import org.joml.Matrix4f;
import org.joml.Matrix4fStack;

public final class RenderSystem {
    private static final Matrix4f PROJECTION = new Matrix4f();
    private static final Matrix4fStack MODEL_VIEW = new Matrix4fStack(16);
    private static VertexSorting sorting = VertexSorting.ORTHOGRAPHIC_Z;

    private RenderSystem() {}

    public static void setShader(Supplier<?> shader) {}

    private static int shaderTexture;

    /** Only unit 0 is drawn from: it is the one the mod binds. */
    public static void setShaderTexture(int unit, int texture) { shaderTexture = texture; }

    public static int getShaderTexture(int unit) { return shaderTexture; }

    public static void disableBlend() {}

    public static Matrix4f getProjectionMatrix() { return PROJECTION; }

    public static void setProjectionMatrix(Matrix4f projection, VertexSorting vertexSorting) {
        PROJECTION.set(projection);
        sorting = vertexSorting;
    }

    public static VertexSorting getVertexSorting() { return sorting; }

    public static Matrix4fStack getModelViewStack() { return MODEL_VIEW; }

    public static void applyModelViewMatrix() {}
}
