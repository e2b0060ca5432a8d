/*
 * Checks StreamCapture's pure decisions: whether chat appears on the stream, and at which
 * StreamCapture.Point of the render a frame is grabbed for each combination of flags.
 */
package games.brennan.dungeontrain.client.live;

import static games.brennan.dungeontrain.client.live.StreamCapture.Point.*;
import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

class StreamCaptureTest {

    @Test
    void chatShownNeedsBothPreferencesAndNoKidMode() {
        // Chat is shown only with both preferences on and Kid Mode off; each following line
        // changes one of the three and hides it.
        assertTrue(StreamCapture.chatShown(true, true, false));
        assertFalse(StreamCapture.chatShown(true, true, true));
        assertFalse(StreamCapture.chatShown(false, true, false));
        assertFalse(StreamCapture.chatShown(true, false, false));
    }

    @Test
    void previewPointFollowsGuiThenChat() {
        // A false first flag grabs before the GUI; with it set, the second flag picks between
        // after the GUI and before the chat.
        assertEquals(BEFORE_GUI, StreamCapture.previewPoint(false, true));
        assertEquals(BEFORE_CHAT, StreamCapture.previewPoint(true, false));
        assertEquals(AFTER_GUI, StreamCapture.previewPoint(true, true));
    }

    @Test
    void pointCoversEachBranch() {
        // an open screen that is not streamed uses the preview decision
        assertEquals(AFTER_GUI, StreamCapture.point(true, true, true, false, false));
        assertEquals(BEFORE_GUI, StreamCapture.point(false, true, false, false, false));
        assertEquals(BEFORE_CHAT, StreamCapture.point(true, false, false, false, false));
        // With the third and fourth flags set, a false second flag gives the frame-end grab that
        // hides chat, while a true one below keeps chat; the last flag alone also moves the grab
        // to the frame's end.
        assertEquals(FRAME_END_HIDE_CHAT, StreamCapture.point(true, false, true, true, false));
        assertEquals(FRAME_END, StreamCapture.point(true, false, false, false, true));
        assertEquals(FRAME_END, StreamCapture.point(true, true, true, true, false));
    }
}
