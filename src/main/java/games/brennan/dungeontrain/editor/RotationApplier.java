package games.brennan.dungeontrain.editor;

import java.util.List;

import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;

/** Turns rows' block states: a turnable block (a standing head) faces one of eight 45° slots. */
public final class RotationApplier {
    private RotationApplier() {}

    public record OrientedState(BlockState state, VariantRotation rotation) {}

    private static boolean turns(BlockState state) {
        return state != null && state.hasProperty(BlockStateProperties.ROTATION_16);
    }

    /** Every slot for a turnable block, none otherwise. */
    public static int validDirMask(BlockState state) {
        return turns(state) ? 0xFF : 0;
    }

    /** A turnable block locked to the slot it faces now; anything else doesn't turn. */
    public static VariantRotation lockToCurrent(BlockState state) {
        if (!turns(state)) return VariantRotation.NONE;
        return new VariantRotation(VariantRotation.Mode.LOCK, 1 << (state.getValue(BlockStateProperties.ROTATION_16) / 2));
    }

    public static BlockState applySlot(BlockState state, int slot) {
        return turns(state) ? state.setValue(BlockStateProperties.ROTATION_16, Math.floorMod(slot, 8) * 2) : state;
    }

    /** A new row faces and turns like the last row before it that turns the same way. */
    public static OrientedState orientToPredecessors(BlockState state, List<VariantState> predecessors) {
        for (int i = predecessors.size() - 1; i >= 0; i--) {
            VariantState prev = predecessors.get(i);
            if (!prev.isGroupRef() && !prev.isMob() && turns(prev.state()) && turns(state)) {
                BlockState turned = state.setValue(BlockStateProperties.ROTATION_16, prev.state().getValue(BlockStateProperties.ROTATION_16));
                return new OrientedState(turned, prev.rotation());
            }
        }
        return new OrientedState(state, lockToCurrent(state));
    }
}
