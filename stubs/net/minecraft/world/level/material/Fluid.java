// Stand-in for Minecraft's Fluid: a kind of fluid (only its type is used).
package net.minecraft.world.level.material;

public class Fluid {}
