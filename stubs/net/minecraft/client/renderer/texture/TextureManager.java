// Stand-in for Minecraft's TextureManager: textures by id.
package net.minecraft.client.renderer.texture;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import net.minecraft.resources.ResourceLocation;

/**
 * Unknown ids give null here; Minecraft loads a texture instead.
 */
public final class TextureManager {
    private final Map<ResourceLocation, AbstractTexture> textures = new ConcurrentHashMap<>();

    public void register(ResourceLocation id, AbstractTexture texture) { textures.put(id, texture); }

    public void release(ResourceLocation id) { textures.remove(id); }

    public AbstractTexture getTexture(ResourceLocation id) { return textures.get(id); }
}
