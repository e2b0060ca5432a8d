// Stand-in for Minecraft's MobEffect: a kind of status effect (only its type is used).
package net.minecraft.world.effect;

public class MobEffect {}
