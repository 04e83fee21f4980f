// Stand-in for the NBT library's tag types, written for this project from the calls the server makes.
package org.dravavex.nbt;

import org.checkerframework.checker.nullness.qual.Nullable;

import java.util.HashMap;
import java.util.Map;

/**
 * One NBT tag type: its numeric id on the wire and the Java class its values have.
 *
 * @param <T> the value class of tags of this type
 */
public final class NbtType<T> implements java.io.Serializable {

    private static final NbtType<?>[] BY_ID = new NbtType<?>[13];
    private static final Map<Class<?>, NbtType<?>> BY_CLASS = new HashMap<>();

    public static final NbtType<Void> END = new NbtType<>(0, "END", Void.class);
    public static final NbtType<Byte> BYTE = new NbtType<>(1, "BYTE", Byte.class);
    public static final NbtType<Short> SHORT = new NbtType<>(2, "SHORT", Short.class);
    public static final NbtType<Integer> INT = new NbtType<>(3, "INT", Integer.class);
    public static final NbtType<Long> LONG = new NbtType<>(4, "LONG", Long.class);
    public static final NbtType<Float> FLOAT = new NbtType<>(5, "FLOAT", Float.class);
    public static final NbtType<Double> DOUBLE = new NbtType<>(6, "DOUBLE", Double.class);
    public static final NbtType<byte[]> BYTE_ARRAY = new NbtType<>(7, "BYTE_ARRAY", byte[].class);
    public static final NbtType<String> STRING = new NbtType<>(8, "STRING", String.class);
    @SuppressWarnings({"unchecked", "rawtypes"})
    public static final NbtType<NbtList<?>> LIST = new NbtType<>(9, "LIST", (Class) NbtList.class);
    public static final NbtType<NbtMap> COMPOUND = new NbtType<>(10, "COMPOUND", NbtMap.class);
    public static final NbtType<int[]> INT_ARRAY = new NbtType<>(11, "INT_ARRAY", int[].class);
    public static final NbtType<long[]> LONG_ARRAY = new NbtType<>(12, "LONG_ARRAY", long[].class);

    private final int id;
    private final String name;
    private final Class<T> tagClass;

    /**
     * A type read from a stream is the same constant as the one written.
     */
    private Object readResolve() {
        return BY_ID[id];
    }

    private NbtType(int id, String name, Class<T> tagClass) {
        this.id = id;
        this.name = name;
        this.tagClass = tagClass;
        BY_ID[id] = this;
        BY_CLASS.put(tagClass, this);
    }

    public int getId() {
        return this.id;
    }

    /**
     * Returns the type with the given wire id, or null for an id outside 0..12.
     */
    public static @Nullable NbtType<?> byId(int id) {
        return id >= 0 && id < BY_ID.length ? BY_ID[id] : null;
    }

    /**
     * Returns the type whose values have exactly the given class, or null when no tag type
     * holds values of that class.
     */
    public static @Nullable NbtType<?> byClass(Class<?> valueClass) {
        return BY_CLASS.get(valueClass);
    }

    @Override
    public String toString() {
        return this.name;
    }
}
