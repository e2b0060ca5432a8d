// Stand-in for Minecraft's HolderLookup: access to the registries while saving and loading.
package net.minecraft.core;

import net.minecraft.resources.ResourceKey;

public interface HolderLookup {
    interface Provider {
        /** The built-in registries, as the game's server and tests hand them in. */
        Provider BUILT_IN = new Provider() {};

        /** A registry whose entries, data-driven here (enchantments), are known by their keys. */
        default <T> RegistryLookup<T> lookupOrThrow(ResourceKey<? extends Registry<? extends T>> registry) {
            return Holder.Reference::new;
        }
    }

    interface RegistryLookup<T> {
        Holder.Reference<T> getOrThrow(ResourceKey<T> key);

        /** The entry of {@code key} if the registry holds it: the painting variants are the vanilla ones, other registries hold any key. */
        default java.util.Optional<Holder.Reference<T>> get(ResourceKey<T> key) {
            boolean painting = key.registry().equals(net.minecraft.core.registries.Registries.PAINTING_VARIANT.location());
            return painting && !net.minecraft.world.entity.decoration.PaintingVariants.ALL.contains(key)
                    ? java.util.Optional.empty() : java.util.Optional.of(getOrThrow(key));
        }
    }
}
