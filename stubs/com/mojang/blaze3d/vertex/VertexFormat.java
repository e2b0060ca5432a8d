// Stand-in for Minecraft's VertexFormat: a named vertex layout and the primitive modes.
package com.mojang.blaze3d.vertex;

public record VertexFormat(String name) {
    /**
     * Only QUADS here; Minecraft's Mode also has lines and triangles.
     */
    public enum Mode { QUADS }
}
