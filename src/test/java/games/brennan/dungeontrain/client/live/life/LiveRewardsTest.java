/*
 * Checks how LiveRewards turns a relay JSON body into a reward board, a set of open reward ids and
 * a stream delay, and how its remembered static state behaves. The shared BODY mixes well-formed
 * rewards with malformed entries, so parseBody, parseOpen and remember are all checked against one
 * input. The remember test changes process-wide state, so its finally block clears any preview and
 * stores a valid delay, leaving later tests a known baseline.
 */
package games.brennan.dungeontrain.client.live.life;

import static org.junit.jupiter.api.Assertions.*;

import com.google.gson.JsonNull;
import com.google.gson.JsonPrimitive;
import java.time.Instant;
import java.util.List;
import org.junit.jupiter.api.Test;

class LiveRewardsTest {

    /**
     * The first reward's padded id and name come back trimmed, and its queue mixes a bare name
     * with an object holding by; both end up as plain names. The bare 42 and the object without an
     * id are dropped, and the last reward keeps its id with defaults of 0, "" and an empty queue.
     */
    private static final String BODY = "{\"rewards\":["
            + "{\"id\":\" hd_streams \",\"activeUntil\":5000,\"by\":\" ann \",\"queued\":[\"bob\",{\"by\":\"cy\"}]},"
            + "42,{\"by\":\"no id\"},{\"id\":\"two_streams\"}],"
            + "\"rewardsOpen\":[\"hd_streams\",\"voice_on_stream\"],"
            + "\"streamDelay\":{\"normal\":20,\"quick\":4}}";

    /**
     * Wraps a delay fragment in the body shape StreamDelay.parseBody reads, so each case varies
     * only the delay object.
     */
    private static LiveRewards.StreamDelay delay(String json) {
        return LiveRewards.StreamDelay.parseBody("{\"streamDelay\":" + json + "}");
    }

    @Test
    void parseBodyKeepsWellFormedRewards() {
        LiveRewards board = LiveRewards.parseBody(BODY);
        assertEquals(List.of(new LiveRewards.Reward("hd_streams", 5000, "ann", List.of("bob", "cy")),
                new LiveRewards.Reward("two_streams", 0, "", List.of())), board.rewards());
        // A top-level array, unparseable text and a non-array rewards value all give NONE rather
        // than throwing.
        assertEquals(LiveRewards.NONE, LiveRewards.parseBody("[1]"));
        assertEquals(LiveRewards.NONE, LiveRewards.parseBody("{not json"));
        assertEquals(LiveRewards.NONE, LiveRewards.parseBody("{\"rewards\":{}}"));
    }

    @Test
    void activeOnlyBeforeActiveUntil() {
        LiveRewards board = LiveRewards.parseBody(BODY);
        // activeUntil is exclusive: with 5000 the reward is active at 4999 but not at 5000.
        assertTrue(board.active(LiveRewards.HD_STREAMS, 4999));
        assertFalse(board.active(LiveRewards.HD_STREAMS, 5000));
        assertFalse(board.active(LiveRewards.TWO_STREAMS, 0)); // missing activeUntil never active
        // A reward absent from the board is neither active nor found.
        assertFalse(board.active(LiveRewards.REPLAYS_KEPT, 0));
        assertNull(board.find(LiveRewards.REPLAYS_KEPT));
    }

    @Test
    void timeOfAcceptsMillisInstantAndEndOfDate() {
        assertEquals(1234L, LiveRewards.timeOf(new JsonPrimitive(1234)));
        // Negative millis clamp to 0.
        assertEquals(0L, LiveRewards.timeOf(new JsonPrimitive(-5)));
        assertEquals(Instant.parse("2024-05-01T12:00:00Z").toEpochMilli(),
                LiveRewards.timeOf(new JsonPrimitive("2024-05-01T12:00:00Z")));
        // A bare date means the last millisecond of that UTC day, one before the next midnight.
        assertEquals(Instant.parse("2024-05-02T00:00:00Z").toEpochMilli() - 1,
                LiveRewards.timeOf(new JsonPrimitive("2024-05-01")));
        // Unparseable text, JSON null and Java null all give 0, which never counts as active.
        assertEquals(0L, LiveRewards.timeOf(new JsonPrimitive("soon")));
        assertEquals(0L, LiveRewards.timeOf(JsonNull.INSTANCE));
        assertEquals(0L, LiveRewards.timeOf(null));
    }

    @Test
    void parseOpenReadsIdsAndTreatsMalformedAsEmpty() {
        assertEquals(java.util.Set.of("hd_streams", "voice_on_stream"), LiveRewards.parseOpen(BODY));
        // A string in place of the array, or text that is not JSON, gives an empty set.
        assertEquals(java.util.Set.of(), LiveRewards.parseOpen("{\"rewardsOpen\":\"hd_streams\"}"));
        assertEquals(java.util.Set.of(), LiveRewards.parseOpen("]"));
    }

    @Test
    void streamDelayValidOnlyWhenQuickWithinNormalWithinTenMinutes() {
        // Both bounds are inclusive: normal may reach 600 seconds with quick equal to it. Normal
        // 601, quick above normal, quick 0, a missing or non-numeric field, or a non-object all
        // give null.
        assertEquals(new LiveRewards.StreamDelay(600, 600), delay("{\"normal\":600,\"quick\":600}"));
        assertNull(delay("{\"normal\":601,\"quick\":6}"));
        assertNull(delay("{\"normal\":5,\"quick\":6}"));
        assertNull(delay("{\"normal\":30,\"quick\":0}"));
        assertNull(delay("{\"normal\":30}"));
        assertNull(delay("{\"normal\":\"x\",\"quick\":6}"));
        assertNull(delay("30"));
    }

    @Test
    void rememberStoresBoardOpenIdsAndOnlyValidDelays() {
        try {
            LiveRewards.remember(BODY);
            assertEquals(LiveRewards.parseBody(BODY), LiveRewards.latest());
            assertTrue(LiveRewards.open(LiveRewards.VOICE_ON_STREAM));
            assertFalse(LiveRewards.open(LiveRewards.TWO_STREAMS));
            assertEquals(new LiveRewards.StreamDelay(20, 4), LiveRewards.streamDelay());

            // An invalid delay leaves the previous 20/4 delay in place, yet the board and open set
            // are replaced; with no rewards or rewardsOpen keys that means NONE and nothing open.
            LiveRewards.remember("{\"streamDelay\":{\"normal\":5,\"quick\":9}}");
            assertEquals(new LiveRewards.StreamDelay(20, 4), LiveRewards.streamDelay());
            assertEquals(LiveRewards.NONE, LiveRewards.latest());
            assertFalse(LiveRewards.open(LiveRewards.VOICE_ON_STREAM));

            LiveRewards preview = LiveRewards.parseBody(BODY);
            // A preview stands in for latest() as that exact instance; passing null falls back to
            // the remembered board.
            LiveRewards.preview(preview);
            assertSame(preview, LiveRewards.latest());
            LiveRewards.preview(null);
            assertEquals(LiveRewards.NONE, LiveRewards.latest());
        } finally {
            LiveRewards.preview(null);
            LiveRewards.remember("{\"streamDelay\":{\"normal\":30,\"quick\":6}}");
        }
    }
}
