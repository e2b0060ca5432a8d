// Stand-in for the Exposure mod's ExposureData: one exposure's size and ARGB pixels.
package io.github.mortuusars.exposure.world.level.storage;

import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.IntArrayTag;

public record ExposureData(int width, int height, int[] pixels) {
    public static ExposureData load(CompoundTag tag, HolderLookup.Provider registries) {
        return new ExposureData(tag.getInt("width"), tag.getInt("height"),
            tag.get("pixels") instanceof IntArrayTag p ? p.getAsIntArray() : new int[0]);
    }

    public CompoundTag save() {
        CompoundTag tag = new CompoundTag();
        tag.putInt("width", width);
        tag.putInt("height", height);
        tag.put("pixels", new IntArrayTag(pixels));
        return tag;
    }
}
