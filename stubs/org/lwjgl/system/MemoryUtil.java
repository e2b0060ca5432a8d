// Stand-in for LWJGL's MemoryUtil: native buffers as direct byte buffers, which the garbage collector frees.
package org.lwjgl.system;

import java.nio.ByteBuffer;

public final class MemoryUtil {
    private MemoryUtil() {}

    public static ByteBuffer memAlloc(int size) { return ByteBuffer.allocateDirect(size); }

    /** A direct buffer is freed once nothing holds it. */
    public static void memFree(ByteBuffer buffer) {}
}
