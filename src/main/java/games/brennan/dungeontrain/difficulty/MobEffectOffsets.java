/*
 * Gives each mob an integer offset, using a fixed table keyed by entity registry id, plus a flat
 * extra amount for babies. The public method turns a mob into its id string and hands off to the
 * package-private string overload, which does the lookup. Ids missing from the table count as 0.
 */
package games.brennan.dungeontrain.difficulty;

import java.util.Map;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.Mob;

public final class MobEffectOffsets {

    /**
     * Added for any mob where isBaby() is true, even when its id has no table entry.
     */
    public static final int BABY_OFFSET = 5;

    // Effect offsets keyed by entity id; mobs not listed get an offset of 0.
    private static final Map<String, Integer> OFFSETS = Map.ofEntries(
        Map.entry("minecraft:bogged", 2),
        Map.entry("minecraft:cave_spider", 2),
        Map.entry("minecraft:pillager", 2),
        Map.entry("betternether:skull", 3),
        Map.entry("minecraft:vindicator", 3),
        Map.entry("minecraft:witch", 3),
        Map.entry("betternether:jungle_skeleton", 4),
        Map.entry("deeperdarker:sculk_centipede", 4),
        Map.entry("deeperdarker:shattered", 4),
        Map.entry("minecraft:breeze", 4),
        Map.entry("minecraft:hoglin", 4),
        Map.entry("betternether:naga", 5),
        Map.entry("deeperdarker:anger_pot", 5),
        Map.entry("deeperdarker:fear_pot", 5),
        Map.entry("deeperdarker:sculk_leech", 5),
        Map.entry("deeperdarker:sludge", 5),
        Map.entry("deeperdarker:sorrow_pot", 5),
        Map.entry("minecraft:creeper", 5),
        Map.entry("deeperdarker:stalker", 6),
        Map.entry("minecraft:magma_cube", 6),
        Map.entry("minecraft:piglin_brute", 6),
        Map.entry("betterend:shadow_walker", 7),
        Map.entry("minecraft:stray", 7),
        Map.entry("piglinproliferation:piglin_alchemist", 9),
        Map.entry("minecraft:guardian", 11),
        Map.entry("minecraft:evoker", 20),
        Map.entry("minecraft:shulker", 20),
        Map.entry("minecraft:elder_guardian", 30),
        Map.entry("deeperdarker:shriek_worm", 35),
        Map.entry("minecraft:ravager", 40),
        Map.entry("minecraft:warden", 60)
    );

    private MobEffectOffsets() {}

    /**
     * Passes the registry key's string form, such as "minecraft:warden", so a baby warden gives 60
     * + 5 = 65.
     */
    public static int offsetFor(Mob mob) {
        ResourceLocation id = BuiltInRegistries.ENTITY_TYPE.getKey(mob.getType());
        return offsetFor(id.toString(), mob.isBaby());
    }

    /**
     * ("minecraft:creeper", false) gives 5, and ("minecraft:zombie", true) gives 0 + 5 = 5,
     * because zombie has no entry.
     */
    static int offsetFor(String entityId, boolean baby) {
        int base = OFFSETS.getOrDefault(entityId, 0);
        return base + (baby ? BABY_OFFSET : 0);
    }

    /**
     * Map.ofEntries builds an immutable map, so callers can read the offsets but cannot change
     * them.
     */
    static Map<String, Integer> table() {
        return OFFSETS;
    }

}
