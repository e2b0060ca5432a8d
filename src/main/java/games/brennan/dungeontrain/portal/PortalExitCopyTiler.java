package games.brennan.dungeontrain.portal;

import games.brennan.dungeontrain.train.CarriageDims;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Vec3i;
import net.minecraft.world.level.levelgen.structure.BoundingBox;

/** Plain version of the mod's portal carriages: the box an exit copy of a room fills. */
public final class PortalExitCopyTiler {

    private PortalExitCopyTiler() {}

    public static BoundingBox copyBox(PortalStructure structure, CarriageDims dims, PortalExitSites.Site site) {
        BlockPos c = site.corner();
        Vec3i room = structure.roomSize();
        return new BoundingBox(c.getX(), c.getY(), c.getZ(),
            c.getX() + room.getX() - 1, c.getY() + room.getY() - 1, c.getZ() + room.getZ() - 1);
    }
}
