/*
 * Describes the one-cell variant plot that holds a portal room's copy rows and marks it as
 * carrying copy settings. The constructor builds the key copies/<room>/<plane>, and roomOf and
 * planeOf take that key apart again.
 */
package games.brennan.dungeontrain.portal;

import javax.annotation.Nullable;

import games.brennan.dungeontrain.editor.BlockVariantPlot;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Vec3i;
import net.minecraft.server.MinecraftServer;
import net.neoforged.neoforge.server.ServerLifecycleHooks;

/**
 * The one-cell plot of a portal room's copies: its rows say what the copies hold in place of the room, with the
 * copy settings. Its key is {@code copies/<room>/<plane>}.
 */
public class PortalRoomCopiesPlot extends BlockVariantPlot {
    public static final BlockPos CELL = BlockPos.ZERO;
    private static final String PREFIX = "copies/";

    private final PortalRoomCopiesVariant variant;

    public PortalRoomCopiesPlot(String roomName, PortalRoomCopiesVariant.Plane plane, BlockPos origin, PortalRoomCopiesVariant variant) {
        // Needs a running server to find the save file. The file is named with the plane's enum
        // name as written, while the plot key uses its lower-case form.
        super(PREFIX + roomName + "/" + plane.name().toLowerCase(java.util.Locale.ROOT), origin, new Vec3i(1, 1, 1),
            fileFor(ServerLifecycleHooks.getCurrentServer().overworld(), PREFIX + roomName + "/" + plane.name()));
        this.variant = variant;
    }

    @Nullable
    public static String roomOf(String plotKey) {
        if (!plotKey.startsWith(PREFIX)) return null;
        String rest = plotKey.substring(PREFIX.length());
        // Splits at the last slash, so "copies/lobby/floor" gives "lobby". A key with no slash
        // after the prefix gives null.
        return rest.contains("/") ? rest.substring(0, rest.lastIndexOf('/')) : null;
    }

    public static PortalRoomCopiesVariant.Plane planeOf(String plotKey) {
        // Upper-cases the last key segment, so "wall" becomes WALL. Any other name makes valueOf
        // throw.
        return PortalRoomCopiesVariant.Plane.valueOf(plotKey.substring(plotKey.lastIndexOf('/') + 1).toUpperCase(java.util.Locale.ROOT));
    }

    @Override
    public boolean supportsCopySettings() {
        return true;
    }
}
