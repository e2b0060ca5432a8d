// Stand-in for Minecraft's PaintingVariants: the keys of the vanilla paintings, the entries of the painting variant registry.
package net.minecraft.world.entity.decoration;

import java.util.List;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;

public final class PaintingVariants {
    private PaintingVariants() {}

    public static final List<ResourceKey<PaintingVariant>> ALL = List.of("kebab", "aztec", "alban", "aztec2", "bomb", "plant",
            "wasteland", "pool", "courbet", "sea", "sunset", "creebet", "wanderer", "graham").stream()
            .map(name -> ResourceKey.create(Registries.PAINTING_VARIANT, ResourceLocation.withDefaultNamespace(name))).toList();
}
