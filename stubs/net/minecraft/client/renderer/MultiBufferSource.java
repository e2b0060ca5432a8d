// Stand-in for Minecraft's MultiBufferSource: where drawing goes; its buffer source draws into the window's frame.
package net.minecraft.client.renderer;

import com.mojang.blaze3d.platform.Window;

public interface MultiBufferSource {
    record BufferSource(Window window) implements MultiBufferSource {}
}
