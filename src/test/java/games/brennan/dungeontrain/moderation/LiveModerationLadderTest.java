/*
 * Tests how moderation verdict JSON is parsed and how the local fallback decides. parse returns
 * null for anything it cannot treat as an ok verdict. A parsed verdict keeps ban and mute details
 * and evidence only while the player is penalised, and it answers time questions from two
 * millisecond times.
 */
package games.brennan.dungeontrain.moderation;

import static org.junit.jupiter.api.Assertions.*;

import java.util.List;
import org.junit.jupiter.api.Test;

class LiveModerationLadderTest {

    @Test
    void parseFailsOpenOnAnythingButAnOkVerdict() {
        // Null, non-JSON text, a JSON array, ok set to false, a missing strike count and a
        // negative one all give null.
        assertNull(LiveModerationLadder.parse(null));
        assertNull(LiveModerationLadder.parse("not json"));
        assertNull(LiveModerationLadder.parse("[1]"));
        assertNull(LiveModerationLadder.parse("{\"ok\":false,\"strikes\":1}"));
        assertNull(LiveModerationLadder.parse("{\"ok\":true}"));
        assertNull(LiveModerationLadder.parse("{\"ok\":true,\"strikes\":-1}"));
    }

    @Test
    void parseKeepsBanDetailsAndEvidenceOnlyWhilePenalised() {
        String evidence = ",\"evidence\":[{\"id\":4,\"text\":\"oh heck\",\"terms\":[\"heck\"]},{\"text\":\"no id\"},{\"id\":5}]";
        LiveModerationLadder.Verdict clean = LiveModerationLadder.parse(
                "{\"ok\":true,\"strikes\":1,\"action\":\"warn\",\"permanent\":true,\"remainingSec\":50" + evidence + "}");
        assertEquals(LiveModerationLadder.Action.WARN, clean.action());
        assertFalse(clean.permanent());
        assertEquals(0L, clean.remainingSec());
        assertEquals(List.of(), clean.evidence());
        assertTrue(clean.mayStream(0L, 0L));

        LiveModerationLadder.Verdict muted = LiveModerationLadder.parse(
                "{\"ok\":true,\"strikes\":3,\"action\":\"shout\",\"muted\":true,\"muteRemainingSec\":60" + evidence + "}");
        // An action name it does not know becomes NONE.
        assertEquals(LiveModerationLadder.Action.NONE, muted.action());
        // Of the three evidence items, the one without an id is dropped, and the one without text
        // gets empty text and no terms.
        assertEquals(List.of(new LiveModerationLadder.Evidence(4, "oh heck", List.of("heck")),
                new LiveModerationLadder.Evidence(5, "", List.of())), muted.evidence());
        // 30 000 ms after the base time, 60 - 30 = 30 s of mute remain; at 90 000 ms the value
        // stops at 0 instead of going negative.
        assertEquals(30L, muted.muteRemainingAt(30_000L, 0L));
        assertEquals(0L, muted.muteRemainingAt(90_000L, 0L));

        LiveModerationLadder.Verdict banned = LiveModerationLadder.parse(
                "{\"ok\":true,\"strikes\":4,\"banned\":true,\"permanent\":true}");
        // A permanent ban blocks streaming at any time and reports Long.MAX_VALUE remaining.
        assertFalse(banned.mayStream(Long.MAX_VALUE / 2, 0L));
        assertEquals(Long.MAX_VALUE, banned.remainingAt(0L, 0L));
    }

    @Test
    void localDecisionRemovesAtTheLaddersRung() {
        LiveWordList.Ladder ladder = new LiveWordList.Ladder(2, 3);
        // With Ladder(2, 3), a count of 2 only warns and a count of 3 removes.
        assertEquals(LiveModerationLadder.Action.WARN, LiveModerationLadder.decideLocally(2, ladder));
        assertEquals(LiveModerationLadder.Action.REMOVE, LiveModerationLadder.decideLocally(3, ladder));
    }
}
