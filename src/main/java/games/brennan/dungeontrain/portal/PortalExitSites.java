package games.brennan.dungeontrain.portal;

import java.util.List;

import net.minecraft.core.BlockPos;

/** Plain version of the mod's portal carriages: where copies of a portal room stand at its exits. */
public record PortalExitSites(List<Site> sites) {

    /** One exit copy, by the corner it stands at. */
    public record Site(BlockPos corner) {}

    public boolean isEmpty() {
        return sites.isEmpty();
    }
}
