package games.brennan.dungeontrain.difficulty;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.world.item.Item;
import net.minecraft.world.item.Items;

/** Item pools worked out from the difficulty level. */
final class ProceduralTiers {

    /** The tool of each tool tier, T1 first. */
    private static final Item[] TIER_TOOLS = {
        Items.WOODEN_PICKAXE, Items.STONE_PICKAXE, Items.IRON_PICKAXE, Items.DIAMOND_PICKAXE};

    private ProceduralTiers() {}

    /** One tool per tier unlocked at the level, weighted by that tier's chance in percent. */
    static List<DifficultyTier.WeightedItem> toolPool(int level) {
        List<DifficultyTier.WeightedItem> pool = new ArrayList<>();
        for (int tier = 1; tier <= ToolTiers.MAX_TIER; tier++) {
            int weight = (int) Math.round(ToolTiers.tierChance(tier, level) * 100);
            if (weight > 0) {
                pool.add(new DifficultyTier.WeightedItem(TIER_TOOLS[tier - 1], weight));
            }
        }
        return pool;
    }
}
