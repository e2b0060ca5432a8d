// Stand-in for NeoForge's AttachmentType: a kind of data attached to an entity, with its default and how it is saved.
package net.neoforged.neoforge.attachment;

import com.google.gson.JsonParser;
import com.mojang.serialization.Codec;
import com.mojang.serialization.JsonOps;
import java.util.function.Supplier;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.StringTag;
import net.minecraft.nbt.Tag;
import net.neoforged.neoforge.common.util.INBTSerializable;

public final class AttachmentType<T> {
    private final Supplier<T> defaultValue;
    private final Serializer<T> serializer;

    private AttachmentType(Supplier<T> defaultValue, Serializer<T> serializer) {
        this.defaultValue = defaultValue;
        this.serializer = serializer;
    }

    /** Saves and loads one attachment value. */
    interface Serializer<T> {
        Tag write(T value, HolderLookup.Provider registries);

        T read(Tag tag, HolderLookup.Provider registries);
    }

    public static <T> Builder<T> builder(Supplier<T> defaultValue) { return new Builder<>(defaultValue); }

    /** An attachment that saves itself as NBT. */
    @SuppressWarnings({"unchecked", "rawtypes"})
    public static <S extends Tag, T extends INBTSerializable<S>> Builder<T> serializable(Supplier<T> defaultValue) {
        Builder<T> builder = new Builder<>(defaultValue);
        builder.serializer = new Serializer<>() {
            public Tag write(T value, HolderLookup.Provider registries) { return value.serializeNBT(registries); }

            public T read(Tag tag, HolderLookup.Provider registries) {
                T value = defaultValue.get();
                ((INBTSerializable) value).deserializeNBT(registries, tag);
                return value;
            }
        };
        return builder;
    }

    public T defaultValue() { return defaultValue.get(); }

    /** The host's part: whether values of this type are written with the entity. */
    public boolean isSerializable() { return serializer != null; }

    public Tag write(T value, HolderLookup.Provider registries) { return serializer.write(value, registries); }

    public T read(Tag tag, HolderLookup.Provider registries) { return serializer.read(tag, registries); }

    public static final class Builder<T> {
        private final Supplier<T> defaultValue;
        private Serializer<T> serializer;

        private Builder(Supplier<T> defaultValue) {
            this.defaultValue = defaultValue;
        }

        /** Saved through {@code codec}, as JSON text. */
        public Builder<T> serialize(Codec<T> codec) {
            serializer = new Serializer<>() {
                public Tag write(T value, HolderLookup.Provider registries) {
                    // The value is stored as a JSON string tag here, whereas NeoForge encodes
                    // codec attachments directly to NBT.
                    return StringTag.valueOf(codec.encodeStart(JsonOps.INSTANCE, value).getOrThrow().toString());
                }

                public T read(Tag tag, HolderLookup.Provider registries) {
                    return codec.parse(JsonOps.INSTANCE, JsonParser.parseString(tag.getAsString())).getOrThrow();
                }
            };
            return this;
        }

        public AttachmentType<T> build() { return new AttachmentType<>(defaultValue, serializer); }
    }
}
