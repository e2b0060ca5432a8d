// Stand-in for Minecraft's PaintingVariant: one painting's artwork, an entry of the data-driven painting variant registry.
package net.minecraft.world.entity.decoration;

public final class PaintingVariant {
    private PaintingVariant() {}
}
