package games.brennan.dungeontrain.client.live;

import java.nio.ByteBuffer;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.network.chat.MessageSignature;

import org.jetbrains.annotations.Nullable;

/**
 * Signatures for live chat lines shown in the chat HUD, so a line can be found again later.
 * A signature is the session salt, the sequence and the part repeated over its bytes; the
 * newest ones are kept by sequence and part.
 */
final class LiveChatSignatures {

    /** Maximum retained signatures; the eldest is dropped past this. */
    static final int MAX = 256;
    /** Signature length in bytes. */
    private static final int BYTES = 256;
    private static final int PARTS = 2;

    private final long salt;
    private final Map<Long, MessageSignature> bySeq = new LinkedHashMap<>(16, 0.75f, false) {
        @Override
        protected boolean removeEldestEntry(Map.Entry<Long, MessageSignature> eldest) {
            return size() > MAX;
        }
    };

    LiveChatSignatures() {
        this(new SecureRandom().nextLong());
    }

    /** With a given salt. */
    LiveChatSignatures(long salt) {
        this.salt = salt;
    }

    /** Sign (and retain) message {@code seq}. */
    MessageSignature sign(long seq) {
        return signPart(seq, 0);
    }

    MessageSignature signPart(long seq, int part) {
        ByteBuffer b = ByteBuffer.allocate(BYTES);
        while (b.remaining() >= Long.BYTES * 3) {
            b.putLong(salt).putLong(seq).putLong(part);
        }
        MessageSignature sig = new MessageSignature(b.array());
        bySeq.put(key(seq, part), sig);
        return sig;
    }

    /** Remove and return the part-0 signature for {@code seq}. */
    @Nullable MessageSignature take(long seq) {
        return bySeq.remove(key(seq, 0));
    }

    /** True only while {@code newest} is still the part-0 signature for {@code seq}. */
    boolean isNewest(long seq, @Nullable MessageSignature newest) {
        return newest != null && newest.equals(bySeq.get(key(seq, 0)));
    }

    List<MessageSignature> takeAll(long seq) {
        List<MessageSignature> out = new ArrayList<>();
        for (int part = 0; part < PARTS; part++) {
            MessageSignature sig = bySeq.remove(key(seq, part));
            if (sig != null) out.add(sig);
        }
        return out;
    }

    private static long key(long seq, int part) {
        return seq * PARTS + part;
    }

    void clear() {
        bySeq.clear();
    }

    int size() {
        return bySeq.size();
    }
}
