// Stand-in for Minecraft's VertexSorting: the orthographic sort order.
package com.mojang.blaze3d.vertex;

public enum VertexSorting {
    ORTHOGRAPHIC_Z
}
