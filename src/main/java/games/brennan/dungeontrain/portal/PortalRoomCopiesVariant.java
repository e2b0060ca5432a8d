package games.brennan.dungeontrain.portal;

/** The copies of a portal room, laid out on a plane. */
public record PortalRoomCopiesVariant(String roomName, int copies) {
    /** Where the copies repeat: along the floor or up a wall. */
    public enum Plane { FLOOR, WALL }

    public static PortalRoomCopiesVariant forRoom(String roomName, int copies) {
        return new PortalRoomCopiesVariant(roomName, copies);
    }
}
