package games.brennan.dungeontrain.client.live;

/**
 * Pure decision logic for the stream frame capture, kept free of any game/render
 * dependency. Two decisions:
 *
 * <ol>
 *   <li>{@link #point} — <em>when</em> in the frame to capture.</li>
 *   <li>{@link #chatShown} — whether chat is composited into the stream feed.</li>
 * </ol>
 */
public final class StreamCapture {

    private StreamCapture() {}

    /** Where in the frame to capture. */
    public enum Point {
        /** Before the GUI is drawn. */
        BEFORE_GUI,
        /** Before chat is drawn. */
        BEFORE_CHAT,
        /** After the GUI is drawn. */
        AFTER_GUI,
        /** At the end of the frame. */
        FRAME_END,
        /** At the end of the frame, with chat hidden. */
        FRAME_END_HIDE_CHAT,
        /** Don't capture this frame. */
        SKIP
    }

    /**
     * Whether chat is composited into the stream this frame.
     *
     * @param streamChat the stream-chat preference
     * @param liveChat   whether live chat is enabled
     * @param kid        {@code true} in kid mode, which never shows chat
     */
    public static boolean chatShown(boolean streamChat, boolean liveChat, boolean kid) {
        return streamChat && liveChat && !kid;
    }

    /**
     * The capture point for one frame.
     *
     * @param gui         whether the GUI is included in the stream
     * @param chat        whether chat is included in the stream
     * @param screenOpen  whether a screen is open this frame
     * @param screenShown whether the open screen is included in the stream
     * @param hideGui     whether the GUI-hide flag is active
     */
    public static Point point(boolean gui, boolean chat, boolean screenOpen, boolean screenShown, boolean hideGui) {
        // An open screen that isn't streamed falls back to the preview decision.
        if (screenOpen && !screenShown) {
            return previewPoint(gui, chat);
        }
        if (!gui) {
            return Point.BEFORE_GUI;
        }
        if (!chat && !hideGui) {
            return screenOpen ? Point.FRAME_END_HIDE_CHAT : Point.BEFORE_CHAT;
        }
        return Point.FRAME_END;
    }

    /**
     * The capture point when the open screen is not part of the stream.
     */
    public static Point previewPoint(boolean gui, boolean chat) {
        if (!gui) {
            return Point.BEFORE_GUI;
        }
        if (!chat) {
            return Point.BEFORE_CHAT;
        }
        return Point.AFTER_GUI;
    }
}
