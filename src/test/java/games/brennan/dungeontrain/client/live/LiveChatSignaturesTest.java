/*
 * Unit checks of the salt-based signature store. sign gives a 256-byte MessageSignature fixed by
 * salt, sequence and part, and keeps it until it is taken. take removes only part 0, while takeAll
 * removes every part of one sequence. isNewest holds only while that exact signature is still
 * kept. The store holds at most MAX entries and drops the oldest first.
 */
package games.brennan.dungeontrain.client.live;

import static org.junit.jupiter.api.Assertions.*;

import java.util.List;
import net.minecraft.network.chat.MessageSignature;
import org.junit.jupiter.api.Test;

class LiveChatSignaturesTest {

    @Test
    void signIsDistinctPerSaltSeqAndPart() {
        LiveChatSignatures sigs = new LiveChatSignatures(7L);
        MessageSignature s = sigs.sign(1);
        assertEquals(256, s.bytes().length);
        // The same salt and sequence give the same signature; a different salt, sequence or part
        // gives a different one.
        assertEquals(s, new LiveChatSignatures(7L).sign(1));
        assertNotEquals(s, new LiveChatSignatures(8L).sign(1));
        assertNotEquals(s, sigs.sign(2));
        assertNotEquals(s, sigs.signPart(1, 1));
    }

    @Test
    void takeRemovesOnlyPartZero() {
        LiveChatSignatures sigs = new LiveChatSignatures(7L);
        MessageSignature s = sigs.sign(1);
        sigs.signPart(1, 1);
        assertEquals(s, sigs.take(1));
        assertNull(sigs.take(1));
        // Part 1 is still kept after take(1), so the size is 1.
        assertEquals(1, sigs.size());
    }

    @Test
    void isNewestWhileStillRetained() {
        LiveChatSignatures sigs = new LiveChatSignatures(7L);
        MessageSignature s = sigs.sign(1);
        MessageSignature other = sigs.sign(2);
        assertTrue(sigs.isNewest(1, s));
        assertFalse(sigs.isNewest(1, other));
        // null is never the newest, and a signature that has been taken is no longer the newest.
        assertFalse(sigs.isNewest(1, null));
        sigs.take(1);
        assertFalse(sigs.isNewest(1, s));
    }

    @Test
    void takeAllRemovesBothPartsOfOneSeq() {
        LiveChatSignatures sigs = new LiveChatSignatures(7L);
        MessageSignature p0 = sigs.sign(3);
        MessageSignature p1 = sigs.signPart(3, 1);
        sigs.sign(4);
        assertEquals(List.of(p0, p1), sigs.takeAll(3));
        assertEquals(List.of(), sigs.takeAll(3));
        assertEquals(1, sigs.size());
    }

    @Test
    void eldestIsDroppedPastMaxAndClearEmpties() {
        LiveChatSignatures sigs = new LiveChatSignatures(7L);
        // Signing MAX + 1 sequences, 0 through MAX, pushes out sequence 0, the first signed, and
        // leaves MAX entries.
        for (int seq = 0; seq <= LiveChatSignatures.MAX; seq++) {
            sigs.sign(seq);
        }
        assertEquals(LiveChatSignatures.MAX, sigs.size());
        assertNull(sigs.take(0));
        assertNotNull(sigs.take(LiveChatSignatures.MAX));
        sigs.clear();
        assertEquals(0, sigs.size());
    }
}
