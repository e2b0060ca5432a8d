package games.brennan.dungeontrain.train;

import net.minecraft.core.BlockPos;

/**
 * Plain version of the mod's train: the kinematic driver of one carriage group's ship. It knows
 * which carriages the group holds ({@code pIdx} of its first one, and how many) and where the
 * group's plot starts in the shipyard.
 */
public final class TrainTransformProvider {

    private final int pIdx;
    private final int groupSize;
    private final CarriageDims dims;
    private final BlockPos shipyardOrigin;

    public TrainTransformProvider(int pIdx, int groupSize, CarriageDims dims, BlockPos shipyardOrigin) {
        this.pIdx = pIdx;
        this.groupSize = groupSize;
        this.dims = dims;
        this.shipyardOrigin = shipyardOrigin;
    }

    /** The pIdx of the group's first carriage. */
    public int getPIdx() {
        return pIdx;
    }

    public int getGroupSize() {
        return groupSize;
    }

    public CarriageDims dims() {
        return dims;
    }

    /** The group plot's lowest corner, where its back pad starts. */
    public BlockPos getShipyardOrigin() {
        return shipyardOrigin;
    }
}
