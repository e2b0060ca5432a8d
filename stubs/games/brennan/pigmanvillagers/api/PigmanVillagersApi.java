// Stand-in for the Pigman Villagers mod's API: tells whether an entity is one of its pigmen (any pigmanvillagers:* entity).
package games.brennan.pigmanvillagers.api;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.LivingEntity;

public final class PigmanVillagersApi {
    private PigmanVillagersApi() {}

    public static boolean isPigman(LivingEntity entity) {
        ResourceLocation id = BuiltInRegistries.ENTITY_TYPE.getKey(entity.getType());
        return id != null && id.getNamespace().equals("pigmanvillagers");
    }
}
