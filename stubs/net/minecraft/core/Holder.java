// Stand-in for Minecraft's Holder: a reference to a registry value, directly or by its registry key.
package net.minecraft.core;

import net.minecraft.resources.ResourceKey;

public interface Holder<T> {
    T value();

    /** The key of a holder known by its key; none for a direct one. */
    default java.util.Optional<ResourceKey<T>> unwrapKey() { return java.util.Optional.empty(); }

    static <T> Holder<T> direct(T value) { return () -> value; }

    /** A holder known by its key; the stand-in's registries bind no value to it. */
    record Reference<T>(ResourceKey<T> key) implements Holder<T> {
        @Override
        public T value() { throw new IllegalStateException("Unbound holder " + key); }

        @Override
        public java.util.Optional<ResourceKey<T>> unwrapKey() { return java.util.Optional.of(key); }
    }
}
