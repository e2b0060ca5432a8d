// Stand-in for Minecraft's HolderLookup: access to the registries while saving and loading.
package net.minecraft.core;

public interface HolderLookup {
    interface Provider {
        /** The built-in registries, as the game's server and tests hand them in. */
        Provider BUILT_IN = new Provider() {};
    }
}
