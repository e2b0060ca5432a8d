// Stand-in for Minecraft's EntityType: an entity kind, known by its registry id, that makes new entities.
package net.minecraft.world.entity;

import java.util.function.BiFunction;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.monster.piglin.PiglinBrute;
import net.minecraft.world.entity.npc.AbstractVillager;
import net.minecraft.world.level.Level;

/**
 * Only a few vanilla kinds exist in this stub, each made by a plain factory; Minecraft builds its
 * types with a builder that also sets size, category and more.
 */
public final class EntityType<T extends Entity> {
    public static final EntityType<PiglinBrute> PIGLIN_BRUTE = register("piglin_brute", PiglinBrute::new);
    public static final EntityType<AbstractVillager> VILLAGER = register("villager", AbstractVillager::new);
    public static final EntityType<net.minecraft.world.entity.decoration.ArmorStand> ARMOR_STAND = register("armor_stand", net.minecraft.world.entity.decoration.ArmorStand::new);
    public static final EntityType<net.minecraft.world.entity.decoration.Painting> PAINTING = register("painting", net.minecraft.world.entity.decoration.Painting::new);
    public static final EntityType<Mob> COW = register("cow", Mob::new);
    public static final EntityType<Mob> WITCH = register("witch", Mob::new);
    public static final EntityType<TamableAnimal> WOLF = register("wolf", TamableAnimal::new);
    public static final EntityType<ItemEntity> ITEM = register("item", ItemEntity::new);

    private final BiFunction<EntityType<T>, Level, T> factory;

    public EntityType(BiFunction<EntityType<T>, Level, T> factory) {
        this.factory = factory;
    }

    public T create(Level level) { return factory.apply(this, level); }

    /** Makes the entity that a saved tag names by its {@code id} and loads it; null for an unknown id. */
    public static Entity loadEntityRecursive(net.minecraft.nbt.CompoundTag tag, Level level, java.util.function.Function<Entity, Entity> onLoad) {
        // Saved passengers are not loaded here, whereas Minecraft also reads the tag's Passengers
        // list and mounts each one.
        EntityType<?> type = BuiltInRegistries.ENTITY_TYPE.get(ResourceLocation.tryParse(tag.getString("id")));
        Entity entity = type == null ? null : type.create(level);
        if (entity == null) return null;
        entity.load(tag);
        return onLoad.apply(entity);
    }

    public static <T extends Entity> EntityType<T> register(String name, BiFunction<EntityType<T>, Level, T> factory) {
        return register(ResourceLocation.withDefaultNamespace(name), factory);
    }

    public static <T extends Entity> EntityType<T> register(ResourceLocation id, BiFunction<EntityType<T>, Level, T> factory) {
        return BuiltInRegistries.ENTITY_TYPE.register(id, new EntityType<>(factory));
    }

    @Override public String toString() { return String.valueOf(BuiltInRegistries.ENTITY_TYPE.getKey(this)); }
}
