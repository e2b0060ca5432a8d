// Stand-in for the Exposure mod's main class: its photograph item and the photograph data components.
package io.github.mortuusars.exposure;

import com.mojang.serialization.Codec;
import io.github.mortuusars.exposure.world.camera.frame.Frame;
import io.github.mortuusars.exposure.world.item.component.StackedPhotographs;
import net.minecraft.core.component.DataComponentType;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;

public final class Exposure {
    private Exposure() {}

    public static final class Items {
        public static final Item PHOTOGRAPH = BuiltInRegistries.ITEM.register(
            ResourceLocation.fromNamespaceAndPath("exposure", "photograph"), new Item());
    }

    public static final class DataComponents {
        public static final DataComponentType<Frame> PHOTOGRAPH_FRAME = register("photograph_frame", Frame.CODEC);
        public static final DataComponentType<String> PHOTOGRAPH_TYPE = register("photograph_type", Codec.STRING);
        public static final DataComponentType<StackedPhotographs> STACKED_PHOTOGRAPHS = register("stacked_photographs", null);

        private static <T> DataComponentType<T> register(String name, Codec<T> codec) {
            return BuiltInRegistries.DATA_COMPONENT_TYPE.register(ResourceLocation.fromNamespaceAndPath("exposure", name),
                DataComponentType.<T>builder().persistent(codec).build());
        }
    }
}
