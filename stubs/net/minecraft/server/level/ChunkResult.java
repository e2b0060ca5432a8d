// Stand-in for Minecraft's ChunkResult: a chunk, or the reason there is none.
package net.minecraft.server.level;

public record ChunkResult<T>(T value) {
    public T orElse(T other) { return value == null ? other : value; }
}
