// Stand-in for Minecraft's ContainerEntity: a vehicle with item slots (chest minecart, chest boat).
package net.minecraft.world.entity.vehicle;

import net.minecraft.resources.ResourceKey;
import net.minecraft.world.Container;

public interface ContainerEntity extends Container {
    /** The loot table not yet rolled into it, or null. */
    ResourceKey<?> getLootTable();
}
