// Stand-in for Minecraft's MessageSignature: the 256 signature bytes that identify a chat message.
package net.minecraft.network.chat;

import java.util.Arrays;

public final class MessageSignature {
    private final byte[] bytes;

    public MessageSignature(byte[] bytes) {
        this.bytes = bytes.clone();
    }

    public byte[] bytes() { return bytes.clone(); }

    @Override public boolean equals(Object o) { return o instanceof MessageSignature s && Arrays.equals(s.bytes, bytes); }

    @Override public int hashCode() { return Arrays.hashCode(bytes); }
}
