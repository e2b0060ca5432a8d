// Stand-in for Minecraft's Enchantment: a kind of enchantment (only its type is used).
package net.minecraft.world.item.enchantment;

public class Enchantment {}
