// Stand-in for LWJGL's OpenGL 1.1 with its compatibility names: the constants the mod reads.
package org.lwjgl.opengl;

public final class GL11 extends GL11C {
    private GL11() {}
}
