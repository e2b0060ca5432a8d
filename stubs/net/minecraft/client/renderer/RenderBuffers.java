// Stand-in for Minecraft's RenderBuffers: the buffers the client draws through (they feed the window's frame).
package net.minecraft.client.renderer;

public record RenderBuffers(MultiBufferSource.BufferSource bufferSource) {}
