package games.brennan.dungeontrain.editor;

import net.minecraft.core.component.DataComponents;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.Tag;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.CustomData;

import org.jetbrains.annotations.Nullable;

/**
 * Reads the mob NBT stored on a spawn egg.
 */
public final class SpawnEggMobNbt {

    private SpawnEggMobNbt() {}

    /**
     * The mob NBT stored on {@code egg}: its {@code BLOCK_ENTITY_DATA}
     * (unwrapping an {@code EntityTag} compound when there is one), else its
     * {@code ENTITY_DATA}, with the {@code id} removed. Returns {@code null}
     * when the egg carries neither or nothing but the id is left. The
     * returned compound is always a copy, so changing it can't reach back
     * into the egg.
     */
    @Nullable
    public static CompoundTag read(ItemStack egg) {
        CompoundTag mobNbt = null;
        CustomData beData = egg.get(DataComponents.BLOCK_ENTITY_DATA);
        if (beData != null && !beData.isEmpty()) {
            CompoundTag raw = beData.copyTag();
            mobNbt = raw.contains("EntityTag", Tag.TAG_COMPOUND)
                ? raw.getCompound("EntityTag").copy() : raw;
        } else {
            CustomData entityData = egg.get(DataComponents.ENTITY_DATA);
            if (entityData != null && !entityData.isEmpty()) {
                mobNbt = entityData.copyTag();
            }
        }
        if (mobNbt == null) {
            return null;
        }
        mobNbt.remove("id");
        return mobNbt.isEmpty() ? null : mobNbt;
    }
}
