// Stand-in for Minecraft's FriendlyByteBuf: a growable byte buffer that packets are written to and read from.
package net.minecraft.network;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;

/**
 * Writes go only to toByteArray and reads come only from the constructor's array, whereas the
 * game's buffer reads back what it wrote.
 */
public class FriendlyByteBuf {
    private final ByteArrayOutputStream written = new ByteArrayOutputStream();
    private byte[] readable;
    private int readerIndex;

    public FriendlyByteBuf() {}

    public FriendlyByteBuf(byte[] data) {
        this.readable = data.clone();
    }

    /** What has been written so far. */
    public byte[] toByteArray() { return written.toByteArray(); }

    public int readableBytes() { return readable == null ? 0 : readable.length - readerIndex; }

    public FriendlyByteBuf writeByte(int b) {
        written.write(b);
        return this;
    }

    public byte readByte() {
        if (readableBytes() <= 0) throw new IndexOutOfBoundsException("Read past the end of the packet");
        return readable[readerIndex++];
    }

    public FriendlyByteBuf writeBoolean(boolean v) { return writeByte(v ? 1 : 0); }

    public boolean readBoolean() { return readByte() != 0; }

    public FriendlyByteBuf writeVarInt(int v) {
        while ((v & ~0x7F) != 0) {
            writeByte((v & 0x7F) | 0x80);
            v >>>= 7;
        }
        return writeByte(v);
    }

    public int readVarInt() {
        int out = 0;
        for (int shift = 0; ; shift += 7) {
            if (shift >= 35) throw new IllegalStateException("VarInt too big");
            byte b = readByte();
            out |= (b & 0x7F) << shift;
            if ((b & 0x80) == 0) return out;
        }
    }

    public FriendlyByteBuf writeLong(long v) {
        for (int i = 7; i >= 0; i--) writeByte((int) (v >>> (i * 8)));
        return this;
    }

    public long readLong() {
        long out = 0;
        for (int i = 0; i < 8; i++) out = out << 8 | (readByte() & 0xFF);
        return out;
    }

    public FriendlyByteBuf writeUtf(String s) {
        byte[] b = s.getBytes(StandardCharsets.UTF_8);
        writeVarInt(b.length);
        written.write(b, 0, b.length);
        return this;
    }

    /**
     * Neither this nor writeUtf(String) limits length, while the game's versions cap strings at
     * 32767 characters.
     */
    public String readUtf() {
        int n = readVarInt();
        if (n > readableBytes()) throw new IndexOutOfBoundsException("String longer than the packet");
        String s = new String(readable, readerIndex, n, StandardCharsets.UTF_8);
        readerIndex += n;
        return s;
    }

    /** Writes {@code s}, refusing one longer than {@code maxLength} characters. */
    public FriendlyByteBuf writeUtf(String s, int maxLength) {
        if (s.length() > maxLength) throw new IllegalArgumentException("String too big (was " + s.length() + " characters, max " + maxLength + ")");
        return writeUtf(s);
    }

    /** Reads a string, refusing one longer than {@code maxLength} characters. */
    public String readUtf(int maxLength) {
        String s = readUtf();
        if (s.length() > maxLength) throw new IllegalStateException("String too long (" + s.length() + " > " + maxLength + ")");
        return s;
    }
}
