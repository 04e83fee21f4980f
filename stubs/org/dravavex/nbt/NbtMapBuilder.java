// Stand-in for the NBT library's compound builder, written for this project from the calls the server makes.
package org.dravavex.nbt;

import java.io.Serial;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * A mutable, insertion-ordered compound under construction; {@link #build()} takes an immutable
 * snapshot. Boolean values are stored as byte 0 or 1.
 */
public class NbtMapBuilder extends LinkedHashMap<String, Object> {

    @Serial
    private static final long serialVersionUID = 1L;

    public NbtMapBuilder putBoolean(String name, boolean value) {
        return this.putByte(name, (byte) (value ? 1 : 0));
    }

    public NbtMapBuilder putByte(String name, byte value) {
        this.put(name, value);
        return this;
    }

    public NbtMapBuilder putShort(String name, short value) {
        this.put(name, value);
        return this;
    }

    public NbtMapBuilder putInt(String name, int value) {
        this.put(name, value);
        return this;
    }

    public NbtMapBuilder putLong(String name, long value) {
        this.put(name, value);
        return this;
    }

    public NbtMapBuilder putFloat(String name, float value) {
        this.put(name, value);
        return this;
    }

    public NbtMapBuilder putString(String name, String value) {
        this.put(name, value);
        return this;
    }

    public NbtMapBuilder putCompound(String name, NbtMap value) {
        this.put(name, value);
        return this;
    }

    /**
     * Stores a copy of the given elements as a list of the given type.
     */
    public <T> NbtMapBuilder putList(String name, NbtType<T> type, List<? extends T> values) {
        this.put(name, new NbtList<>(type, values));
        return this;
    }

    /**
     * Stores a copy of the array, so later changes to it do not reach the built map.
     */
    public NbtMapBuilder putIntArray(String name, int[] value) {
        this.put(name, value.clone());
        return this;
    }

    public NbtMapBuilder putLongArray(String name, long[] value) {
        this.put(name, value.clone());
        return this;
    }

    /**
     * Snapshots the current entries; every key and value must be non-null and every value a tag
     * value, otherwise this throws.
     */
    public NbtMap build() {
        if (this.isEmpty()) {
            return NbtMap.EMPTY;
        }
        LinkedHashMap<String, Object> copy = new LinkedHashMap<>(this);
        for (Map.Entry<String, Object> entry : copy.entrySet()) {
            if (entry.getKey() == null) {
                throw new NullPointerException("NBT key");
            }
            NbtValues.typeOf(entry.getValue());
        }
        return new NbtMap(copy);
    }
}
