package games.brennan.dungeontrain.client.live;

/**
 * Which stream's Live Chat room a viewer is in while two streams are live: stream 1 unless the
 * viewer chose stream 2.
 */
public final class LiveChatRoom {

    /**
     * Starts at 1 and is not reset by anything in this class.
     */
    private static int chosen = 1;

    private LiveChatRoom() {}

    /** Chooses room 1 or 2; any other number is ignored. */
    public static void choose(int stream) {
        if (stream == 1 || stream == 2) chosen = stream;
    }

    public static int chosen() {
        return chosen;
    }

    /**
     * The room buttons show for a connected viewer while both streams are live and the worn TV
     * shows both; a streamer talks in their own room.
     */
    public static boolean showToggle(boolean connected, LiveStatusPoller.Status status, LiveChatBridge.Role role,
            HeadViewerPanes.Choice choice) {
        // All five must hold; a streamer never gets the buttons.
        return connected && status.firstLive() && status.secondLive() && role == LiveChatBridge.Role.VIEWER
                && choice == HeadViewerPanes.Choice.BOTH;
    }
}
