// Stand-in for Minecraft's RegistryAccess: the registries that serialization may look things up in.
package net.minecraft.core;

import com.mojang.serialization.DynamicOps;

public interface RegistryAccess extends HolderLookup.Provider {
    RegistryAccess EMPTY = new RegistryAccess() {};

    /** Ops that resolve registry references; the stand-in's components hold none, so the ops are as given. */
    default <T> DynamicOps<T> createSerializationContext(DynamicOps<T> ops) { return ops; }
}
