// Stand-in for Mojang's DataFixerUpper MapCodec: one named field of a JSON object, read and written with its codec.
package com.mojang.serialization;

import com.google.gson.JsonObject;
import com.mojang.serialization.codecs.RecordCodecBuilder;
import java.util.function.Function;

public final class MapCodec<A> {
    private final String name;
    private final Codec<A> codec;
    private final A fallback;
    private final boolean required;

    MapCodec(String name, Codec<A> codec, A fallback, boolean required) {
        this.name = name;
        this.codec = codec;
        this.fallback = fallback;
        this.required = required;
    }

    public void encode(A value, JsonObject into) {
        into.add(name, codec.write(value));
    }

    /**
     * Throws on a missing required key, where DataFixerUpper's MapCodec decode returns an error
     * DataResult instead.
     */
    public A decode(JsonObject from) {
        if (from.has(name)) return codec.read(from.get(name));
        if (required) throw new IllegalArgumentException("No key " + name + " in " + from);
        return fallback;
    }

    public <O> RecordCodecBuilder<O, A> forGetter(Function<O, A> getter) {
        return new RecordCodecBuilder<>(this, getter);
    }
}
