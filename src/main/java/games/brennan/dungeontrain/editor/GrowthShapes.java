/*
 * Sorts blocks by registry id into upward, downward and both-ways growers. Callers can ask whether
 * a block grows at all, and which way a one-way grower goes.
 */
package games.brennan.dungeontrain.editor;

import java.util.Set;

import net.minecraft.core.Direction;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.world.level.block.state.BlockState;

/** The blocks that grow into a line of themselves, and which way they grow. */
public final class GrowthShapes {
    private static final Set<String> UPWARD = Set.of("minecraft:kelp", "minecraft:bamboo", "minecraft:twisting_vines", "minecraft:sugar_cane");
    private static final Set<String> DOWNWARD = Set.of("minecraft:weeping_vines", "minecraft:cave_vines");
    private static final String BOTH_WAYS = "minecraft:vine";

    private GrowthShapes() {}

    private static String id(BlockState state) {
        // Ids are compared as strings such as minecraft:kelp, so each set lists full namespaced
        // ids.
        return String.valueOf(BuiltInRegistries.BLOCK.getKey(state.getBlock()));
    }

    public static boolean canGrow(BlockState state) {
        String id = id(state);
        return UPWARD.contains(id) || DOWNWARD.contains(id) || BOTH_WAYS.equals(id);
    }

    public static boolean growsBothWays(BlockState state) {
        return BOTH_WAYS.equals(id(state));
    }

    /** The way a one-way grower grows, whatever was asked. */
    public static Direction effectiveDir(BlockState state, Direction asked) {
        // Any block not in the downward set gets UP, the both-ways vine included; the asked
        // direction is not consulted.
        return DOWNWARD.contains(id(state)) ? Direction.DOWN : Direction.UP;
    }
}
