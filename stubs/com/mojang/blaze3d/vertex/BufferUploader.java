// Stand-in for Minecraft's BufferUploader: draws a built mesh of screen-aligned quads, textured from the render target
// bound as the shader's texture, into the render target bound for writing (no OpenGL here).
package com.mojang.blaze3d.vertex;

import com.mojang.blaze3d.pipeline.RenderTarget;
import com.mojang.blaze3d.systems.RenderSystem;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.util.List;
import net.minecraft.client.Minecraft;

public final class BufferUploader {
    private BufferUploader() {}

    /** Each quad's first and third corners span it; a texture's v counts from its bottom row, as GL's does. */
    public static void drawWithShader(MeshData mesh) {
        RenderTarget texture = RenderTarget.byId(RenderSystem.getShaderTexture(0));
        if (texture == null) return;
        BufferedImage from = texture.image();
        RenderTarget bound = RenderTarget.bound() != null ? RenderTarget.bound() : Minecraft.getInstance().getMainRenderTarget();
        Graphics2D g = bound.image().createGraphics();
        List<BufferBuilder.Vertex> v = mesh.vertices();
        for (int q = 0; q + 3 < v.size(); q += 4) {
            BufferBuilder.Vertex a = v.get(q), c = v.get(q + 2);
            g.drawImage(from, Math.round(a.pos.x), Math.round(a.pos.y), Math.round(c.pos.x), Math.round(c.pos.y),
                Math.round(a.u * from.getWidth()), Math.round((1 - a.v) * from.getHeight()),
                Math.round(c.u * from.getWidth()), Math.round((1 - c.v) * from.getHeight()), null);
        }
        g.dispose();
    }
}
