// Stand-in for Minecraft 1.21.1 (intermediary names): RegistryByteBuf, the bytes a payload is written to and read from. See README "Stand-ins".
package net.minecraft;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;

public final class class_9129 {
    private final ByteArrayOutputStream out = new ByteArrayOutputStream();
    private byte[] in;
    private int position;

    public class_9129() {}

    public class_9129(byte[] bytes) {
        this.in = bytes;
    }

    public byte[] bytes() { return out.toByteArray(); }
    public int readableBytes() { return in.length - position; }

    void writeByte(int value) { out.write(value); }
    int readByte() {
        // Reading past the end throws IllegalStateException here, where a Netty buffer throws
        // IndexOutOfBoundsException.
        if (position >= in.length) throw new IllegalStateException("Payload ended early");
        return in[position++] & 0xFF;
    }

    void writeVarInt(int value) {
        while ((value & ~0x7F) != 0) {
            writeByte((value & 0x7F) | 0x80);
            value >>>= 7;
        }
        writeByte(value);
    }

    int readVarInt() {
        int value = 0;
        for (int shift = 0; shift < 35; shift += 7) {
            int current = readByte();
            value |= (current & 0x7F) << shift;
            if ((current & 0x80) == 0) return value;
        }
        throw new IllegalStateException("VarInt too big");
    }

    void writeString(String value) {
        byte[] bytes = value.getBytes(StandardCharsets.UTF_8);
        writeVarInt(bytes.length);
        out.writeBytes(bytes);
    }

    String readString() {
        int length = readVarInt();
        // This checks the length only against the bytes left, not against the 32767-character cap
        // that Minecraft's string reader enforces.
        if (length > readableBytes()) throw new IllegalStateException("String longer than the payload");
        String value = new String(in, position, length, StandardCharsets.UTF_8);
        position += length;
        return value;
    }
}
