// Stand-in for Minecraft's BufferUploader: takes a built mesh (no OpenGL here to draw it).
package com.mojang.blaze3d.vertex;

public final class BufferUploader {
    private BufferUploader() {}

    public static void drawWithShader(MeshData mesh) {}
}
