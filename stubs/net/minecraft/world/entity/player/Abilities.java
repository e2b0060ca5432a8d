// Stand-in for Minecraft's Abilities: whether the player is flying.
package net.minecraft.world.entity.player;

public final class Abilities {
    public boolean flying;
}
