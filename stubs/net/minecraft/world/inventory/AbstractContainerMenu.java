// Stand-in for Minecraft's AbstractContainerMenu: a screen's menu open on a player.
package net.minecraft.world.inventory;

public abstract class AbstractContainerMenu {}
