// Stand-in for Minecraft's CriteriaTriggers: the vanilla criterion triggers, registered by id.
package net.minecraft.advancements;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;

public final class CriteriaTriggers {
    private CriteriaTriggers() {}

    public static final CriterionTrigger<Object> IMPOSSIBLE = register("impossible");
    public static final CriterionTrigger<Object> PLAYER_KILLED_ENTITY = register("player_killed_entity");
    public static final CriterionTrigger<Object> INVENTORY_CHANGED = register("inventory_changed");

    private static CriterionTrigger<Object> register(String name) {
        // Every trigger here is an empty anonymous body typed on Object, unlike vanilla, whose
        // ImpossibleTrigger, KilledTrigger and InventoryChangeTrigger carry their own conditions.
        return BuiltInRegistries.TRIGGER_TYPES.register(ResourceLocation.withDefaultNamespace(name), new CriterionTrigger<>() {});
    }
}
