// Stand-in for LWJGL's OpenGL 1.5 core: buffer objects kept as byte buffers.
package org.lwjgl.opengl;

import java.nio.ByteBuffer;

public class GL15C extends GL11C {
    public static final int GL_STREAM_READ = 0x88E1;

    GL15C() {}

    public static void glGenBuffers(int[] ids) {
        for (int i = 0; i < ids.length; i++) ids[i] = nextBuffer++;
    }

    /** Only the pixel-pack target is kept: it is the one the mod binds. */
    public static void glBindBuffer(int target, int buffer) { packBuffer = buffer; }

    public static void glBufferData(int target, long size, int usage) {
        buffers.put(packBuffer, ByteBuffer.allocateDirect((int) size));
    }

    public static void glGetBufferSubData(int target, long offset, ByteBuffer data) {
        ByteBuffer from = buffers.get(packBuffer).duplicate();
        from.position((int) offset).limit((int) offset + Math.min(data.remaining(), from.capacity() - (int) offset));
        data.duplicate().put(from);
    }

    public static void glDeleteBuffers(int[] ids) {
        for (int id : ids) buffers.remove(id);
    }
}
