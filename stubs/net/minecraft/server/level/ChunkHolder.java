// Stand-in for Minecraft's ChunkHolder: the server's handle on one loaded chunk.
package net.minecraft.server.level;

import net.minecraft.world.level.ChunkPos;

public final class ChunkHolder {
    private final ChunkPos pos;

    public ChunkHolder(ChunkPos pos) {
        this.pos = pos;
    }

    public ChunkPos getPos() { return pos; }
}
