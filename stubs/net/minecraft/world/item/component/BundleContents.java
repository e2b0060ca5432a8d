// Stand-in for Minecraft's BundleContents: the items a bundle holds.
package net.minecraft.world.item.component;

import java.util.List;
import net.minecraft.world.item.ItemStack;

public record BundleContents(List<ItemStack> items) {}
