// Stand-in for the NBT library's tag writer, written for this project from the calls the server makes.
package org.dravavex.nbt;

import java.io.BufferedOutputStream;
import java.io.Closeable;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Map;

/**
 * Writes named root tags in the layout {@link NBTInputStream} reads, big- or little-endian.
 * Each tag is flushed to the underlying stream once written; closing closes that stream (which
 * for gzip writes the trailer).
 */
public class NBTOutputStream implements Closeable {

    private final DataOutputStream output;
    private final boolean littleEndian;

    public NBTOutputStream(OutputStream output, boolean littleEndian) {
        this.output = new DataOutputStream(new BufferedOutputStream(output));
        this.littleEndian = littleEndian;
    }

    /**
     * Writes the value as a root tag with the empty name; its tag type follows from its class,
     * e.g. COMPOUND for an {@link NbtMap} or BYTE_ARRAY for a byte[].
     *
     * @throws IllegalArgumentException if the value, or anything inside it, is not a tag value
     */
    public void writeTag(Object value) throws IOException {
        NbtType<?> type = NbtValues.typeOf(value);
        this.output.writeByte(type.getId());
        this.writeString("");
        this.writeValue(type, value);
        this.output.flush();
    }

    private void writeValue(NbtType<?> type, Object value) throws IOException {
        switch (value) {
            case Byte number -> this.output.writeByte(number);
            case Short number -> this.writeShort(number);
            case Integer number -> this.writeInt(number);
            case Long number -> this.writeLong(number);
            case Float number -> this.writeInt(Float.floatToRawIntBits(number));
            case Double number -> this.writeLong(Double.doubleToRawLongBits(number));
            case String text -> this.writeString(text);
            case byte[] bytes -> {
                this.writeInt(bytes.length);
                this.output.write(bytes);
            }
            case int[] ints -> {
                this.writeInt(ints.length);
                for (int element : ints) {
                    this.writeInt(element);
                }
            }
            case long[] longs -> {
                this.writeInt(longs.length);
                for (long element : longs) {
                    this.writeLong(element);
                }
            }
            case NbtList<?> list -> {
                this.output.writeByte(list.getType().getId());
                this.writeInt(list.size());
                for (Object element : list) {
                    this.writeValue(list.getType(), element);
                }
            }
            case NbtMap map -> {
                for (Map.Entry<String, Object> entry : map.entrySet()) {
                    NbtType<?> entryType = NbtValues.typeOf(entry.getValue());
                    this.output.writeByte(entryType.getId());
                    this.writeString(entry.getKey());
                    this.writeValue(entryType, entry.getValue());
                }
                this.output.writeByte(NbtType.END.getId());
            }
            default -> throw new IllegalArgumentException("Cannot write " + type + " value " + value);
        }
    }

    private void writeShort(int value) throws IOException {
        this.output.writeShort(this.littleEndian ? Short.reverseBytes((short) value) : value);
    }

    private void writeInt(int value) throws IOException {
        this.output.writeInt(this.littleEndian ? Integer.reverseBytes(value) : value);
    }

    private void writeLong(long value) throws IOException {
        this.output.writeLong(this.littleEndian ? Long.reverseBytes(value) : value);
    }

    private void writeString(String text) throws IOException {
        byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
        if (bytes.length > 0xFFFF) {
            throw new IOException("NBT string longer than 65535 UTF-8 bytes");
        }
        this.writeShort(bytes.length);
        this.output.write(bytes);
    }

    @Override
    public void close() throws IOException {
        this.output.close();
    }
}
