package games.brennan.dungeontrain.difficulty;

import net.minecraft.world.item.Item;

/** A step of the difficulty curve; here only the weighted entries its item pools are made of. */
public final class DifficultyTier {

    private DifficultyTier() {}

    /** One item of a pool, drawn with a chance in proportion to its weight. */
    public record WeightedItem(Item item, int weight) {}
}
