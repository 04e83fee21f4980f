/*
 * Checks an NBT codec and its map and list types. A sample compound covering each tag type is
 * written with big-endian, little-endian and gzip writers and read back equal. Further tests check
 * that readTag consumes exactly one tag and leaves the rest of the stream. They also check that
 * maps compare arrays by content and that maps, lists and returned arrays cannot change the stored
 * data. The last test checks that typed getters return defaults for missing keys or mismatched
 * types. sample() builds a new map on each call, so comparisons are against an equal but separate
 * instance.
 */
package org.dravavex.nbt;

import org.junit.jupiter.api.Test;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

class NbtRoundTripTest {

    /**
     * Covers each tag kind with edge values: a negative byte and short, a long near its minimum,
     * an empty string, and a non-ASCII character in the child's name. It also has a list holding
     * NbtMap.EMPTY, a float list with -0f, an empty string list, and int and long arrays with
     * extreme values.
     */
    private static NbtMap sample() {
        NbtMap child = NbtMap.builder().putString("name", "stone ✓").putBoolean("flag", true).build();
        NbtMapBuilder builder = NbtMap.builder()
                .putByte("byte", (byte) -3)
                .putShort("short", (short) -1234)
                .putInt("int", 0x12345678)
                .putLong("long", Long.MIN_VALUE + 7)
                .putString("string", "")
                .putCompound("child", child)
                .putList("compounds", NbtType.COMPOUND, List.of(child, NbtMap.EMPTY))
                .putList("floats", NbtType.FLOAT, List.of(1.5f, -0f))
                .putList("empty", NbtType.STRING, List.of())
                .putIntArray("ints", new int[]{1, -2, Integer.MAX_VALUE})
                .putLongArray("longs", new long[]{Long.MAX_VALUE, 0});
        // These entries are added last, so the first three keys stay "byte", "short" and "int",
        // which gzipRoundTrip checks.
        builder.put("float", 3.25f);
        builder.put("double", -1e300);
        builder.put("bytes", new byte[]{0, 1, -128});
        return builder.build();
    }

    /**
     * The writer wraps bytes, so bytes is passed as well to read the result. try-with-resources
     * closes the writer before toByteArray, so anything it buffered is in bytes by then.
     */
    private static byte[] write(NBTOutputStream writer, ByteArrayOutputStream bytes, Object... tags) throws IOException {
        try (writer) {
            for (Object tag : tags) {
                writer.writeTag(tag);
            }
        }
        return bytes.toByteArray();
    }

    @Test
    void bigEndianRoundTrip() throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] data = write(new NBTOutputStream(bytes, false), bytes, sample());
        // The first byte written is the root's tag type, the compound id.
        assertEquals(NbtType.COMPOUND.getId(), data[0]);
        assertEquals(sample(), NbtUtils.createReader(new ByteArrayInputStream(data)).readTag());
    }

    @Test
    void littleEndianRoundTrip() throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        // The leading 10 is the compound id, as in the big-endian test.
        byte[] data = write(NbtUtils.createWriterLE(bytes), bytes, sample());
        // Root name length 0 as a little-endian short, then the first entry: BYTE named "byte".
        assertArrayEquals(new byte[]{10, 0, 0, 1, 4, 0, 'b'}, Arrays.copyOf(data, 7));
        assertEquals(sample(), NbtUtils.createReaderLE(new ByteArrayInputStream(data)).readTag());
    }

    @Test
    void gzipRoundTrip() throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] data = write(NbtUtils.createGZIPWriter(bytes), bytes, sample());
        try (NBTInputStream reader = NbtUtils.createGZIPReader(new ByteArrayInputStream(data))) {
            Object tag = reader.readTag();
            assertEquals(sample(), tag);
            // keySet keeps insertion order, so the first three keys match the order of the putters
            // in sample().
            assertEquals(List.of("byte", "short", "int"), List.copyOf(((NbtMap) tag).keySet()).subList(0, 3));
        }
    }

    @Test
    void readerStopsAtTheEndOfEachTag() throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        NbtList<Integer> list = new NbtList<>(NbtType.INT, List.of(4, 5));
        // Writes two tags into one stream; the stray 0x7F byte after them must not be read.
        write(NbtUtils.createWriterLE(bytes), bytes, sample(), list);
        // ByteArrayOutputStream.close has no effect, so writing after the writer was closed still
        // appends.
        bytes.write(0x7F);
        InputStream input = new ByteArrayInputStream(bytes.toByteArray());
        NBTInputStream reader = NbtUtils.createReaderLE(input);
        assertEquals(sample(), reader.readTag());
        Object second = reader.readTag();
        assertEquals(list, second);
        // The list read back keeps INT as its element type.
        assertSame(NbtType.INT, ((NbtList<?>) second).getType());
        // After two readTag calls exactly one byte, the stray 0x7F, is left unread.
        assertEquals(1, input.available());
        assertEquals(0x7F, input.read());
    }

    @Test
    void mapsCompareArraysByContent() {
        NbtMap first = NbtMap.builder().putIntArray("a", new int[]{1, 2}).putLong("b", 3).build();
        NbtMap second = NbtMap.builder().putIntArray("a", new int[]{1, 2}).putLong("b", 3).build();
        // Two maps holding int arrays of the same content must be equal and hash alike, so one can
        // find the other's entry in a HashMap.
        assertEquals(first, second);
        assertEquals(first.hashCode(), second.hashCode());
        Map<NbtMap, String> keyed = new HashMap<>(Map.of(first, "found"));
        assertEquals("found", keyed.get(second));
        // Changing one array element, [1, 2] to [1, 3], makes the maps unequal.
        assertNotEquals(first, second.toBuilder().putIntArray("a", new int[]{1, 3}).build());
        // The string form marks the int array with "[I;" and the long with an "L" suffix.
        assertEquals("{a:[I;1,2],b:3L}", first.toString());
    }

    @Test
    void mapsAndListsAreImmutable() {
        NbtMap map = sample();
        // getIntArray returns a copy, so writing to it leaves the stored array at 1.
        int[] ints = map.getIntArray("ints");
        ints[0] = 99;
        assertEquals(1, map.getIntArray("ints")[0]);
        // The map, its entry set and its lists all reject modification with
        // UnsupportedOperationException.
        assertThrows(UnsupportedOperationException.class, () -> map.put("x", 1));
        assertThrows(UnsupportedOperationException.class, () -> map.entrySet().clear());
        assertThrows(UnsupportedOperationException.class, () -> map.getList("compounds", NbtType.COMPOUND).clear());
        // toBuilder gives an independent copy; removing "int" from the builder leaves the original
        // map unchanged.
        NbtMapBuilder builder = map.toBuilder();
        builder.remove("int");
        assertTrue(map.containsKey("int"));
        assertFalse(builder.build().containsKey("int"));
    }

    @Test
    void gettersFallBackForMissingOrMismatchedKeys() {
        NbtMap map = sample();
        // Missing keys give 0, 0L, false, "", empty arrays, the shared EMPTY compound and empty
        // lists.
        assertEquals(0, map.getInt("missing"));
        assertEquals(0L, map.getLong("missing"));
        assertFalse(map.getBoolean("missing"));
        assertEquals("", map.getString("missing"));
        // "int" exists but holds an int, so getString returns the given fallback.
        assertEquals("fallback", map.getString("int", "fallback"));
        assertEquals(0, map.getByteArray("missing").length);
        assertEquals(0, map.getLongArray("missing").length);
        assertSame(NbtMap.EMPTY, map.getCompound("missing"));
        // A list stored as COMPOUND but requested as STRING comes back empty.
        assertTrue(map.getList("compounds", NbtType.STRING).isEmpty());
        assertTrue(map.getList("missing", NbtType.COMPOUND).isEmpty());
        // getInt on the byte entry widens it, giving -3.
        assertEquals(-3, map.getInt("byte"));
        assertTrue(map.containsKey("int", NbtType.INT));
        assertFalse(map.containsKey("int", NbtType.LONG));
        assertTrue(map.getCompound("child").getBoolean("flag"));
    }
}
