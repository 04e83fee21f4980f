// Stand-in for the protocol library's variable-length integer codec, written for this project from the calls the server makes.
package org.dravavex.protocol.common.util;

import io.netty.buffer.ByteBuf;

/**
 * Signed integers as zigzag-encoded little-endian base-128 varints.
 */
public final class VarInts {

    private VarInts() {
    }

    public static void writeInt(ByteBuf buffer, int value) {
        writeUnsignedInt(buffer, (value << 1) ^ (value >> 31));
    }

    public static int readInt(ByteBuf buffer) {
        int encoded = readUnsignedInt(buffer);
        return (encoded >>> 1) ^ -(encoded & 1);
    }

    private static void writeUnsignedInt(ByteBuf buffer, int value) {
        while ((value & ~0x7F) != 0) {
            buffer.writeByte((value & 0x7F) | 0x80);
            value >>>= 7;
        }
        buffer.writeByte(value);
    }

    private static int readUnsignedInt(ByteBuf buffer) {
        int value = 0;
        for (int shift = 0; shift < 35; shift += 7) {
            byte next = buffer.readByte();
            value |= (next & 0x7F) << shift;
            if ((next & 0x80) == 0) {
                return value;
            }
        }
        throw new IllegalArgumentException("VarInt is longer than 5 bytes");
    }
}
