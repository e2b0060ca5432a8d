// Stand-in for Minecraft's DefaultVertexFormat: the position-and-texture layout.
package com.mojang.blaze3d.vertex;

public final class DefaultVertexFormat {
    public static final VertexFormat POSITION_TEX = new VertexFormat("position_tex");

    private DefaultVertexFormat() {}
}
