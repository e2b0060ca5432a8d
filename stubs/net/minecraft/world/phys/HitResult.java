// Stand-in for Minecraft's HitResult: what the crosshair is on, nothing, a block or an entity.
package net.minecraft.world.phys;

public class HitResult {
    private final Type type;

    public HitResult(Type type) {
        this.type = type;
    }

    public Type getType() { return type; }

    public enum Type { MISS, BLOCK, ENTITY }
}
