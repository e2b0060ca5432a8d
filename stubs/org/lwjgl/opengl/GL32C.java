// Stand-in for LWJGL's OpenGL 3.2 core: fences; the stand-in's work is done when called, so a fence is signalled at once.
package org.lwjgl.opengl;

public final class GL32C extends GL30C {
    public static final int GL_SYNC_GPU_COMMANDS_COMPLETE = 0x9117, GL_SYNC_FLUSH_COMMANDS_BIT = 0x1;
    public static final int GL_ALREADY_SIGNALED = 0x911A, GL_CONDITION_SATISFIED = 0x911C, GL_WAIT_FAILED = 0x911D;
    private static long nextSync = 1;
    private static final java.util.Set<Long> syncs = new java.util.HashSet<>();

    private GL32C() {}

    /**
     * Both arguments are ignored here; OpenGL rejects any other condition and any nonzero flags.
     */
    public static long glFenceSync(int condition, int flags) {
        syncs.add(nextSync);
        return nextSync++;
    }

    /** A live fence is signalled; waiting on one deleted or never made fails. */
    public static int glClientWaitSync(long sync, int flags, long timeout) {
        return syncs.contains(sync) ? GL_ALREADY_SIGNALED : GL_WAIT_FAILED;
    }

    public static void glDeleteSync(long sync) { syncs.remove(sync); }
}
