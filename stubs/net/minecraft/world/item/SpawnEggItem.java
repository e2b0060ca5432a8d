// Stand-in for Minecraft's SpawnEggItem: the egg that spawns one entity type.
package net.minecraft.world.item;

import net.minecraft.world.entity.EntityType;

public class SpawnEggItem extends Item {
    private final EntityType<?> type;

    public SpawnEggItem(EntityType<?> type) {
        this.type = type;
    }

    public EntityType<?> getType(ItemStack stack) { return type; }
}
