/*
 * Swaps a template block for another by starting from the new block's default state and carrying
 * over matching property values from the old state.
 */
package games.brennan.dungeontrain.editor;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;

/** Swapping a template block for another keeps the properties both blocks have. */
public final class TemplateBlocksMenuController {
    private TemplateBlocksMenuController() {}

    public static BlockState transferProperties(BlockState old, Block newBlock) {
        BlockState fresh = newBlock.defaultBlockState();
        Map<String, Object> values = new HashMap<>(fresh.values());
        old.values().forEach((k, v) -> {
            Object own = values.get(k);
            // A name both blocks share but with a different value class, such as a boolean against
            // an enum, keeps the new block's default.
            if (own != null && own.getClass() == v.getClass()) values.put(k, v);
        });
        return new BlockState(newBlock, Map.copyOf(values));
    }
}
