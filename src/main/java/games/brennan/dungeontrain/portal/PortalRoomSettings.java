package games.brennan.dungeontrain.portal;

/** A portal room's settings: how many copies of it the dimension repeats. */
public record PortalRoomSettings(String roomName, int copies) {
    /** A room repeats twice unless it says otherwise. */
    public static final int DEFAULT_COPIES = 2;

    public static PortalRoomSettings of(String roomName) {
        return new PortalRoomSettings(roomName, DEFAULT_COPIES);
    }
}
