package games.brennan.dungeontrain.client.portal;

import games.brennan.dungeontrain.client.ClientPortalRoomDepth;
import games.brennan.dungeontrain.client.ClientPortalSeal;
import games.brennan.dungeontrain.net.PortalRoomDepthPacket;
import games.brennan.dungeontrain.portal.PortalSealPlane;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.world.level.Level;

/**
 * Decides which blocks a map renderer should hide while the portal seal is in
 * effect, and how far down a column's surface should be clamped.
 *
 * <p>There are two sources of sealing. When the camera stands inside a known
 * carriage room, that room's bounds decide: blocks outside it are hidden.
 * Otherwise the live {@linkplain PortalSealPlane.Cut cut} decides, and only
 * while it is sealed.
 *
 * <p>The decisions themselves are pure:
 * <ul>
 *   <li>{@link #hides} — whether a map block should be dropped.</li>
 *   <li>{@link #clampSurface} — the column top the map should read.</li>
 * </ul>
 */
public final class MapSealFilter {

    /**
     * The carriage room containing the camera, cached once per frame in
     * {@link #beginFrame}; {@code null} when there is none or the client is
     * not in the overworld.
     */
    private static volatile PortalRoomDepthPacket room;

    private MapSealFilter() {}

    /** Called once per frame — resolve the camera's room (overworld only). */
    public static void beginFrame(double cameraX, double cameraY, double cameraZ) {
        room = inOverworld()
                ? ClientPortalRoomDepth.structureAt(cameraX, cameraY, cameraZ) : null;
    }

    /** Clears the per-frame room. */
    public static void reset() { room = null; }

    /** Should the map block at {@code (x,y,z)} be hidden? */
    public static boolean hidesForMap(int x, int y, int z) {
        return hides(room, ClientPortalSeal.cut(), x, y, z);
    }

    /** Column top-Y for the map to read (see {@link #clampSurface}). */
    public static int clampSurfaceY(int x, int z, int height) {
        return clampSurface(room, ClientPortalSeal.cut(), x, z, height);
    }

    // ---------------------------------------------------------------------
    // Pure decision logic.
    // ---------------------------------------------------------------------

    /**
     * Should a map block at {@code (x,y,z)} be hidden?
     *
     * @param room the camera's carriage room, or {@code null}; when present a
     *             block is hidden if its centre lies outside the room.
     * @param cut  the live seal cut, consulted only when there is no room.
     */
    static boolean hides(PortalRoomDepthPacket room, PortalSealPlane.Cut cut, int x, int y, int z) {
        if (room != null) {
            // Inside a room, everything outside its bounds is hidden.
            return !room.contains(x + 0.5, y + 0.5, z + 0.5);
        }
        if (!cut.sealed()) return false;
        return cut.hides(y, y + 1) || cut.hidesBlock(y);
    }

    /**
     * The top-Y for the map to read for the column at {@code (x,z)}.
     *
     * <p>Inside a room, columns within the room's footprint are capped at the
     * room's top, others at the room's bottom. Without a room, a sealed cut
     * with a known roof ({@link PortalSealPlane.Cut#roofY}) is the cap.
     *
     * @param height the map's computed column top.
     */
    static int clampSurface(PortalRoomDepthPacket room, PortalSealPlane.Cut cut,
                            int x, int z, int height) {
        if (room != null) {
            boolean inColumn = x >= room.minX() && x < room.maxX()
                    && z >= room.minZ() && z < room.maxZ();
            return Math.min(height, inColumn ? room.maxY() : room.minY());
        }
        if (cut.sealed() && cut.roofY() != Integer.MAX_VALUE) {
            return Math.min(height, cut.roofY());
        }
        return height;
    }

    /** Client-side overworld check. */
    private static boolean inOverworld() {
        ClientLevel level = Minecraft.getInstance().level;
        return level != null && level.dimension().equals(Level.OVERWORLD);
    }
}
