// Stand-in for Minecraft's RenderType: a texture drawn with a named state.
package net.minecraft.client.renderer;

import net.minecraft.resources.ResourceLocation;

public record RenderType(String name, ResourceLocation texture) {
    /**
     * A new record per call, equal by value, where Minecraft caches one instance per texture.
     */
    public static RenderType text(ResourceLocation texture) { return new RenderType("text", texture); }
}
