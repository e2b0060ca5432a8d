package games.brennan.dungeontrain.editor;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Vec3i;
import net.minecraft.world.level.block.Blocks;

/**
 * Aims a player head at the horizontal centre of a footprint.
 *
 * <p>Turns are counted in eight 45° slots. A head away from the centre gets
 * an {@link VariantRotation.Mode#OPTIONS} mask around the slot facing the
 * centre. A head sitting on the centre may take any slot.</p>
 */
public final class HeadAim {
    private static final int SLOTS = 8;
    /** Slots allowed to either side of the slot facing the centre. */
    private static final int SPREAD = 2;
    /** Offsets below this count as sitting on the centre. */
    private static final double AT_CENTRE = 0.01;

    private HeadAim() {}

    /**
     * The rotation mask that turns a head toward the centre: all eight
     * slots for a head on the centre, otherwise the slot facing it plus
     * {@value #SPREAD} slots to either side.
     *
     * @param local     the head's block position in footprint-local space.
     * @param footprint the footprint's size.
     */
    public static VariantRotation towardCentre(BlockPos local, Vec3i footprint) {
        // Centre of the footprint in block coordinates. A width of 5 gives 2.0, so the head at x=2
        // is on it; a width of 4 gives 1.5, which no block matches, so even sizes always aim.
        double dx = (footprint.getX() - 1) / 2.0 - local.getX();
        double dz = (footprint.getZ() - 1) / 2.0 - local.getZ();
        if (Math.abs(dx) < AT_CENTRE && Math.abs(dz) < AT_CENTRE) {
            return new VariantRotation(VariantRotation.Mode.OPTIONS, (1 << SLOTS) - 1);
        }
        int mask = 0;
        int centre = centreSlot(dx, dz);
        for (int d = -SPREAD; d <= SPREAD; d++) {
            // floorMod wraps past slot 7. Centre slot 0 gives slots 6, 7, 0, 1, 2, which is mask
            // 0b11000111.
            mask |= 1 << Math.floorMod(centre + d, SLOTS);
        }
        return new VariantRotation(VariantRotation.Mode.OPTIONS, mask);
    }

    /**
     * Aims a player head at the centre: its rotation becomes
     * {@link #towardCentre}, and a head off the centre also has its block
     * state turned to the slot facing the centre. Anything that is not a
     * player head comes back unchanged.
     */
    public static VariantState aim(VariantState variant, BlockPos local, Vec3i footprint) {
        if (variant == null || variant.state() == null
            || !variant.state().is(Blocks.PLAYER_HEAD)) {
            return variant;
        }
        double dx = (footprint.getX() - 1) / 2.0 - local.getX();
        double dz = (footprint.getZ() - 1) / 2.0 - local.getZ();
        VariantState out = variant.withRotation(towardCentre(local, footprint));
        boolean atCentre = Math.abs(dx) < AT_CENTRE && Math.abs(dz) < AT_CENTRE;
        // On the centre no slot faces it, so the block state is left as it was.
        return atCentre ? out
            : out.withState(RotationApplier.applySlot(variant.state(), centreSlot(dx, dz)),
            variant.blockEntityNbt());
    }

    /**
     * The 45° slot pointing along (dx, dz), slot 0 being +Z and slots
     * counting on in yaw order.
     */
    static int centreSlot(double dx, double dz) {
        double degrees = Math.toDegrees(Math.atan2(-dx, dz));
        // Rounding puts the boundaries halfway between slots; 22.5° rounds up to slot 1. floorMod
        // folds negative angles, so -90° becomes slot 6.
        return Math.floorMod((int) Math.round(degrees / 45.0), SLOTS);
    }
}
