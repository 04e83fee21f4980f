// Stand-in for the NBT library's tag reader, written for this project from the calls the server makes.
package org.dravavex.nbt;

import java.io.Closeable;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;

/**
 * Reads named root tags, big- or little-endian, with strings as an unsigned 16-bit length and
 * UTF-8 bytes.
 * <p>
 * Reads consume exactly the bytes of one tag from the stream given, which is not buffered, so
 * callers can keep reading the same stream after a tag or read tags back to back. Closing closes
 * that stream.
 */
public class NBTInputStream implements Closeable {

    private static final int MAX_DEPTH = 512;
    /** Arrays and strings longer than this are read in pieces, so a corrupt length cannot claim huge memory up front. */
    private static final int CHUNK = 1 << 16;

    private final DataInputStream input;
    private final boolean littleEndian;

    public NBTInputStream(InputStream input, boolean littleEndian) {
        this.input = new DataInputStream(input);
        this.littleEndian = littleEndian;
    }

    /**
     * Reads one root tag (type id, name, payload) and returns its payload, e.g. an
     * {@link NbtMap} for a compound. The name is discarded.
     */
    public Object readTag() throws IOException {
        NbtType<?> type = this.readType();
        if (type == NbtType.END) {
            throw new IOException("NBT root tag cannot be END");
        }
        this.readString();
        return this.readValue(type, 0);
    }

    private NbtType<?> readType() throws IOException {
        int id = this.input.readUnsignedByte();
        NbtType<?> type = NbtType.byId(id);
        if (type == null) {
            throw new IOException("Unknown NBT tag type " + id);
        }
        return type;
    }

    private Object readValue(NbtType<?> type, int depth) throws IOException {
        if (depth > MAX_DEPTH) {
            throw new IOException("NBT nested deeper than " + MAX_DEPTH);
        }
        return switch (type.getId()) {
            case 1 -> this.input.readByte();
            case 2 -> this.readShort();
            case 3 -> this.readInt();
            case 4 -> this.readLong();
            case 5 -> Float.intBitsToFloat(this.readInt());
            case 6 -> Double.longBitsToDouble(this.readLong());
            case 7 -> this.readBytes(this.readLength());
            case 8 -> this.readString();
            case 9 -> this.readList(depth);
            case 10 -> this.readCompound(depth);
            case 11 -> this.readIntArray(this.readLength());
            case 12 -> this.readLongArray(this.readLength());
            default -> throw new IOException("Unexpected NBT tag type " + type);
        };
    }

    private NbtList<?> readList(int depth) throws IOException {
        NbtType<?> type = this.readType();
        int length = this.readLength();
        if (type == NbtType.END && length > 0) {
            throw new IOException("NBT list of END cannot hold elements");
        }
        List<Object> elements = new ArrayList<>(Math.min(length, 1024));
        for (int i = 0; i < length; i++) {
            elements.add(this.readValue(type, depth + 1));
        }
        return newList(type, elements);
    }

    @SuppressWarnings("unchecked")
    private static <T> NbtList<T> newList(NbtType<T> type, List<Object> elements) {
        return new NbtList<>(type, (List<T>) elements);
    }

    private NbtMap readCompound(int depth) throws IOException {
        LinkedHashMap<String, Object> values = new LinkedHashMap<>();
        NbtType<?> type;
        while ((type = this.readType()) != NbtType.END) {
            String name = this.readString();
            values.put(name, this.readValue(type, depth + 1));
        }
        return values.isEmpty() ? NbtMap.EMPTY : new NbtMap(values);
    }

    private short readShort() throws IOException {
        short value = this.input.readShort();
        return this.littleEndian ? Short.reverseBytes(value) : value;
    }

    private int readInt() throws IOException {
        int value = this.input.readInt();
        return this.littleEndian ? Integer.reverseBytes(value) : value;
    }

    private long readLong() throws IOException {
        long value = this.input.readLong();
        return this.littleEndian ? Long.reverseBytes(value) : value;
    }

    private int readLength() throws IOException {
        int length = this.readInt();
        if (length < 0) {
            throw new IOException("Negative NBT length " + length);
        }
        return length;
    }

    private String readString() throws IOException {
        return new String(this.readBytes(Short.toUnsignedInt(this.readShort())), StandardCharsets.UTF_8);
    }

    private byte[] readBytes(int length) throws IOException {
        byte[] bytes = new byte[Math.min(length, CHUNK)];
        int read = 0;
        while (read < length) {
            if (read == bytes.length) {
                bytes = Arrays.copyOf(bytes, (int) Math.min(length, 2L * bytes.length));
            }
            this.input.readFully(bytes, read, bytes.length - read);
            read = bytes.length;
        }
        return bytes;
    }

    private int[] readIntArray(int length) throws IOException {
        int[] values = new int[Math.min(length, CHUNK)];
        for (int i = 0; i < length; i++) {
            if (i == values.length) {
                values = Arrays.copyOf(values, (int) Math.min(length, 2L * values.length));
            }
            values[i] = this.readInt();
        }
        return values;
    }

    private long[] readLongArray(int length) throws IOException {
        long[] values = new long[Math.min(length, CHUNK)];
        for (int i = 0; i < length; i++) {
            if (i == values.length) {
                values = Arrays.copyOf(values, (int) Math.min(length, 2L * values.length));
            }
            values[i] = this.readLong();
        }
        return values;
    }

    @Override
    public void close() throws IOException {
        this.input.close();
    }
}
