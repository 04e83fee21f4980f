// Stand-in for the NBT library's compound tag, written for this project from the calls the server makes.
package org.dravavex.nbt;

import org.checkerframework.checker.nullness.qual.Nullable;

import java.util.AbstractMap;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.BiConsumer;

/**
 * An immutable compound tag: string keys in insertion order mapped to tag values (NbtMap,
 * NbtList, boxed Byte/Short/Integer/Long/Float/Double, String, byte[], int[] or long[]).
 * <p>
 * Equality and hashing compare array values by content, so maps can be used as hash keys. The
 * typed getters are lenient: a missing key, or a value of an unrelated type, yields 0, false,
 * "", an empty array, {@link #EMPTY} or an empty list, and numeric getters accept any stored
 * number.
 */
public final class NbtMap extends AbstractMap<String, Object> implements java.io.Serializable {

    public static final NbtMap EMPTY = new NbtMap(new LinkedHashMap<>());

    private static final byte[] NO_BYTES = new byte[0];
    private static final int[] NO_INTS = new int[0];
    private static final long[] NO_LONGS = new long[0];

    private final Map<String, Object> values;
    private transient int hash;

    /**
     * Takes ownership of the given map, which must no longer be modified.
     */
    NbtMap(LinkedHashMap<String, Object> values) {
        this.values = Collections.unmodifiableMap(values);
    }

    public static NbtMapBuilder builder() {
        return new NbtMapBuilder();
    }

    public NbtMapBuilder toBuilder() {
        NbtMapBuilder builder = new NbtMapBuilder();
        builder.putAll(this.values);
        return builder;
    }

    /**
     * Whether the key is present and its value is a tag of the given type.
     */
    public boolean containsKey(String key, NbtType<?> type) {
        Object value = this.values.get(key);
        return value != null && NbtType.byClass(value.getClass()) == type;
    }

    @Override
    public boolean containsKey(Object key) {
        return this.values.containsKey(key);
    }

    @Override
    public @Nullable Object get(Object key) {
        return this.values.get(key);
    }

    @Override
    public int size() {
        return this.values.size();
    }

    @Override
    public Set<Entry<String, Object>> entrySet() {
        return this.values.entrySet();
    }

    @Override
    public void forEach(BiConsumer<? super String, ? super Object> action) {
        this.values.forEach(action);
    }

    public boolean getBoolean(String key) {
        return this.values.get(key) instanceof Number number && number.longValue() != 0;
    }

    public byte getByte(String key) {
        return this.values.get(key) instanceof Number number ? number.byteValue() : 0;
    }

    public short getShort(String key) {
        return this.values.get(key) instanceof Number number ? number.shortValue() : 0;
    }

    public int getInt(String key) {
        return this.values.get(key) instanceof Number number ? number.intValue() : 0;
    }

    public long getLong(String key) {
        return this.values.get(key) instanceof Number number ? number.longValue() : 0L;
    }

    public float getFloat(String key) {
        return this.values.get(key) instanceof Number number ? number.floatValue() : 0F;
    }

    public String getString(String key) {
        return this.getString(key, "");
    }

    public String getString(String key, String defaultValue) {
        return this.values.get(key) instanceof String text ? text : defaultValue;
    }

    /**
     * Returns a copy of the stored array, so the map stays unchanged whatever the caller does.
     */
    public byte[] getByteArray(String key) {
        return this.values.get(key) instanceof byte[] bytes ? bytes.clone() : NO_BYTES;
    }

    public int[] getIntArray(String key) {
        return this.values.get(key) instanceof int[] ints ? ints.clone() : NO_INTS;
    }

    public long[] getLongArray(String key) {
        return this.values.get(key) instanceof long[] longs ? longs.clone() : NO_LONGS;
    }

    public NbtMap getCompound(String key) {
        return this.getCompound(key, EMPTY);
    }

    public NbtMap getCompound(String key, NbtMap defaultValue) {
        return this.values.get(key) instanceof NbtMap map ? map : defaultValue;
    }

    /**
     * Returns the list stored under the key when its elements have the given type, and an empty
     * list otherwise.
     */
    @SuppressWarnings("unchecked")
    public <T> List<T> getList(String key, NbtType<T> type) {
        if (this.values.get(key) instanceof NbtList<?> list && list.getType() == type) {
            return (List<T>) list;
        }
        return List.of();
    }

    @Override
    public boolean equals(Object other) {
        if (other == this) {
            return true;
        }
        if (!(other instanceof Map<?, ?> map) || map.size() != this.values.size()) {
            return false;
        }
        for (Entry<String, Object> entry : this.values.entrySet()) {
            if (!NbtValues.equal(entry.getValue(), map.get(entry.getKey()))) {
                return false;
            }
        }
        return true;
    }

    @Override
    public int hashCode() {
        int result = this.hash;
        if (result == 0) {
            for (Entry<String, Object> entry : this.values.entrySet()) {
                result += entry.getKey().hashCode() ^ NbtValues.hash(entry.getValue());
            }
            this.hash = result;
        }
        return result;
    }

    @Override
    public String toString() {
        StringBuilder out = new StringBuilder();
        NbtValues.append(out, this);
        return out.toString();
    }
}
