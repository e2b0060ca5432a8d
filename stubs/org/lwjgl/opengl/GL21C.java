// Stand-in for LWJGL's OpenGL 2.1 core: the pixel-pack buffer target.
package org.lwjgl.opengl;

public class GL21C extends GL15C {
    public static final int GL_PIXEL_PACK_BUFFER = 0x88EB;

    GL21C() {}
}
