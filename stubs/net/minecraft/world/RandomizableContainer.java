// Stand-in for Minecraft's RandomizableContainer: a container whose items may still come from a loot table.
package net.minecraft.world;

import net.minecraft.resources.ResourceKey;

public interface RandomizableContainer extends Container {
    /** The loot table not yet rolled into it, or null. */
    ResourceKey<?> getLootTable();
}
