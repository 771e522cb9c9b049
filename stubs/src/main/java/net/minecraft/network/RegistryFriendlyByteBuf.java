// Stand-in for Minecraft's RegistryFriendlyByteBuf: bytes written, then read back in order.
package net.minecraft.network;

import java.nio.*;
import java.nio.charset.*;

public final class RegistryFriendlyByteBuf {
    /**
     * A fixed 1 MiB buffer, unlike Minecraft's Netty-backed one, which grows; writing past it
     * throws BufferOverflowException.
     */
    private final ByteBuffer bytes = ByteBuffer.allocate(1 << 20);
    private int read;

    public void writeBoolean(boolean value) { bytes.put((byte) (value ? 1 : 0)); }
    public boolean readBoolean() { return next() != 0; }

    public void writeVarInt(int value) {
        for (; (value & ~0x7F) != 0; value >>>= 7) bytes.put((byte) (value & 0x7F | 0x80));
        bytes.put((byte) value);
    }

    public int readVarInt() {
        int value = 0;
        for (int shift = 0; ; shift += 7) {
            byte next = next();
            value |= (next & 0x7F) << shift;
            if (next >= 0) return value;
        }
    }

    public void writeUtf(String text) {
        byte[] utf = text.getBytes(StandardCharsets.UTF_8);
        writeVarInt(utf.length);
        bytes.put(utf);
    }

    public String readUtf() {
        int length = readVarInt();
        if (read + length > bytes.position()) throw new IndexOutOfBoundsException(read + length);
        read += length;
        return new String(bytes.array(), read - length, length, StandardCharsets.UTF_8);
    }

    private byte next() {
        if (read >= bytes.position()) throw new IndexOutOfBoundsException(read);
        return bytes.get(read++);
    }
}
