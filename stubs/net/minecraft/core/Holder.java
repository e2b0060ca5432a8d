// Stand-in for Minecraft's Holder: a reference to a registry value, directly or by its registry key.
package net.minecraft.core;

import net.minecraft.resources.ResourceKey;

public interface Holder<T> {
    T value();

    /** The id of the registry entry held; a value held directly has none. */
    default String getRegisteredName() { return "[unregistered]"; }

    static <T> Holder<T> direct(T value) { return () -> value; }

    /** A holder known by its key; the stand-in's registries bind no value to it. */
    record Reference<T>(ResourceKey<T> key) implements Holder<T> {
        @Override
        public T value() { throw new IllegalStateException("Unbound holder " + key); }
    }
}
