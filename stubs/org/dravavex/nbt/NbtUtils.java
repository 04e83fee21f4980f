// Stand-in for the NBT library's stream factories, written for this project from the calls the server makes.
package org.dravavex.nbt;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

/**
 * Creates NBT readers and writers. Plain readers never read past the tags they return; the gzip
 * reader owns its stream and may buffer.
 */
public final class NbtUtils {

    private NbtUtils() {
    }

    public static NBTInputStream createReader(InputStream input) {
        return new NBTInputStream(input, false);
    }

    public static NBTInputStream createReaderLE(InputStream input) {
        return new NBTInputStream(input, true);
    }

    /**
     * Reads big-endian NBT from a gzip stream; fails here if the gzip header is invalid.
     */
    public static NBTInputStream createGZIPReader(InputStream input) throws IOException {
        return new NBTInputStream(new BufferedInputStream(new GZIPInputStream(input)), false);
    }

    public static NBTOutputStream createWriterLE(OutputStream output) {
        return new NBTOutputStream(output, true);
    }

    /**
     * Writes big-endian NBT into a gzip stream, which is finished when the writer is closed.
     */
    public static NBTOutputStream createGZIPWriter(OutputStream output) throws IOException {
        return new NBTOutputStream(new GZIPOutputStream(output), false);
    }
}
