// Stand-in for the NBT library's value helpers, written for this project from the calls the server makes.
package org.dravavex.nbt;

import java.util.Arrays;
import java.util.Map;
import java.util.Objects;
import java.util.regex.Pattern;

/**
 * Content equality, hashing and SNBT-like text for tag values, treating arrays by content.
 */
final class NbtValues {

    private static final Pattern PLAIN_KEY = Pattern.compile("[A-Za-z0-9_.+-]+");

    private NbtValues() {
    }

    /**
     * Checks that a value has one of the tag value classes, so maps and lists only ever hold
     * values the writer can encode.
     */
    static NbtType<?> typeOf(Object value) {
        NbtType<?> type = NbtType.byClass(Objects.requireNonNull(value, "NBT value").getClass());
        if (type == null || type == NbtType.END) {
            throw new IllegalArgumentException("Not an NBT value: " + value.getClass().getName());
        }
        return type;
    }

    static boolean equal(Object first, Object second) {
        return Objects.deepEquals(first, second);
    }

    static int hash(Object value) {
        return switch (value) {
            case byte[] bytes -> Arrays.hashCode(bytes);
            case int[] ints -> Arrays.hashCode(ints);
            case long[] longs -> Arrays.hashCode(longs);
            default -> value.hashCode();
        };
    }

    static void append(StringBuilder out, Object value) {
        switch (value) {
            case String text -> appendQuoted(out, text);
            case Byte number -> out.append(number).append('b');
            case Short number -> out.append(number).append('s');
            case Long number -> out.append(number).append('L');
            case Float number -> out.append(number).append('f');
            case Double number -> out.append(number).append('d');
            case byte[] bytes -> {
                out.append("[B;");
                for (int i = 0; i < bytes.length; i++) {
                    out.append(i == 0 ? "" : ",").append(bytes[i]).append('b');
                }
                out.append(']');
            }
            case int[] ints -> {
                out.append("[I;");
                for (int i = 0; i < ints.length; i++) {
                    out.append(i == 0 ? "" : ",").append(ints[i]);
                }
                out.append(']');
            }
            case long[] longs -> {
                out.append("[L;");
                for (int i = 0; i < longs.length; i++) {
                    out.append(i == 0 ? "" : ",").append(longs[i]).append('L');
                }
                out.append(']');
            }
            case NbtMap map -> {
                out.append('{');
                boolean first = true;
                for (Map.Entry<String, Object> entry : map.entrySet()) {
                    if (!first) {
                        out.append(',');
                    }
                    first = false;
                    if (PLAIN_KEY.matcher(entry.getKey()).matches()) {
                        out.append(entry.getKey());
                    } else {
                        appendQuoted(out, entry.getKey());
                    }
                    out.append(':');
                    append(out, entry.getValue());
                }
                out.append('}');
            }
            case NbtList<?> list -> {
                out.append('[');
                for (int i = 0; i < list.size(); i++) {
                    if (i > 0) {
                        out.append(',');
                    }
                    append(out, list.get(i));
                }
                out.append(']');
            }
            default -> out.append(value);
        }
    }

    private static void appendQuoted(StringBuilder out, String text) {
        out.append('"');
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            if (c == '"' || c == '\\') {
                out.append('\\');
            }
            out.append(c);
        }
        out.append('"');
    }
}
