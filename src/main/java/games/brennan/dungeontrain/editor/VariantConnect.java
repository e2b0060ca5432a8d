package games.brennan.dungeontrain.editor;

import java.util.List;

import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BooleanProperty;

/** Connection arms of fences, panes and walls: joined to the neighbours as placed, or forced as saved. */
public final class VariantConnect {
    private static final List<BooleanProperty> ARMS = List.of(BooleanProperty.create("north"), BooleanProperty.create("east"),
            BooleanProperty.create("south"), BooleanProperty.create("west"));

    private VariantConnect() {}

    public enum Mode {
        AUTO, FORCED;

        public static Mode fromOrdinal(int ordinal) {
            return ordinal >= 0 && ordinal < values().length ? values()[ordinal] : AUTO;
        }
    }

    public static boolean canConnect(BlockState state) {
        return state != null && ARMS.stream().allMatch(state::hasProperty);
    }

    /** The state with its arms set from a 4-bit mask (north, east, south, west). */
    public static BlockState force(BlockState state, int arms) {
        for (int i = 0; i < ARMS.size(); i++) state = state.setValue(ARMS.get(i), (arms >> i & 1) != 0);
        return state;
    }
}
