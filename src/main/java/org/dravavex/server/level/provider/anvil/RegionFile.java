/*
 * Reads chunk payloads from an Anvil region file opened read-only. The constructor loads the 1024
 * location entries from the start of the header and checks that each entry's sectors lie past the
 * 2-sector header, inside the file and apart from every other entry. `readChunk` then trusts those
 * offsets to read a length-prefixed record, inflate it with gzip or zlib, and cap the result at 16
 * MiB. `close` releases the file channel.
 */
package org.dravavex.server.level.provider.anvil;

import io.netty.buffer.ByteBuf;
import io.netty.buffer.Unpooled;

import java.io.ByteArrayInputStream;
import java.io.Closeable;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;
import java.nio.file.Path;
import java.nio.file.StandardOpenOption;
import java.util.BitSet;
import java.util.zip.GZIPInputStream;
import java.util.zip.InflaterInputStream;

public class RegionFile implements Closeable {

    private static final int COMPRESSION_GZIP = 1;
    private static final int COMPRESSION_ZLIB = 2;
    private static final int SECTOR_BYTES = 4096;
    private static final int ENTRY_COUNT = 1024;
    private static final int HEADER_BYTES = 8192;
    private static final int MAX_CHUNK_BYTES = 16 * 1024 * 1024;

    private final int[] offsets = new int[ENTRY_COUNT];
    private final FileChannel channel;

    public RegionFile(Path path) throws IOException {
        this.channel = FileChannel.open(path, StandardOpenOption.READ);
        try {
            long size = this.channel.size();
            // The file must hold at least the header and consist of whole 4096-byte sectors.
            if (size < HEADER_BYTES || size % SECTOR_BYTES != 0) {
                throw new IOException("Invalid region file size: " + path);
            }
            ByteBuffer header = ByteBuffer.allocate(HEADER_BYTES);
            this.readFully(header, 0L);
            header.flip();
            BitSet usedSectors = new BitSet();
            // Sectors 0 and 1 are the header, and marking them used keeps chunk entries out of
            // them.
            usedSectors.set(0, 2);
            for (int i = 0; i < ENTRY_COUNT; i++) {
                int offset = header.getInt();
                this.offsets[i] = offset;
                if (offset == 0) {
                    continue;
                }
                // The upper 24 bits give the start sector and the low 8 bits the sector count. For
                // example, 0x302 means sector 3 with 2 sectors, bytes 12288 to 20479.
                int sector = offset >>> 8;
                int sectors = offset & 255;
                // The first used sector at or after `sector` overlaps this entry if it comes
                // before `sector + sectors`. The long sum avoids overflow in the bounds check.
                int collision = usedSectors.nextSetBit(sector);
                if (sector < 2 || sectors == 0 || (long) sector + sectors > size / SECTOR_BYTES
                        || collision >= 0 && collision < sector + sectors) {
                    throw new IOException("Invalid or overlapping chunk sectors in " + path);
                }
                usedSectors.set(sector, sector + sectors);
            }
        } catch (IOException | RuntimeException e) {
            try {
                this.channel.close();
            } catch (IOException closeFailure) {
                e.addSuppressed(closeFailure);
            }
            throw e;
        }
    }

    /**
     * `x` and `z` are region-local chunk coordinates from 0 to 31. A missing chunk is an error, so
     * callers check `hasChunk` first.
     */
    public ByteBuf readChunk(int x, int z) throws IOException {
        int offset = this.offsets[index(x, z)];
        if (offset == 0) {
            throw new IOException("No stored chunk at " + x + "," + z);
        }
        long sectorPosition = (long) (offset >>> 8) * SECTOR_BYTES;
        ByteBuffer header = ByteBuffer.allocate(5);
        this.readFully(header, sectorPosition);
        header.flip();
        // `ByteBuffer` defaults to big-endian, so this is the stored length, which counts the
        // compression byte plus the payload.
        int length = header.getInt();
        int compressionType = Byte.toUnsignedInt(header.get());
        // The length must fit in the allocated sectors minus the 4-byte length field. For example,
        // a 2-sector entry allows at most 8188.
        if (length <= 1 || length > (offset & 255) * SECTOR_BYTES - 4) {
            throw new IOException("Invalid stored chunk length: " + length);
        }
        // The compression byte is already consumed, so the payload is `length - 1` bytes.
        ByteBuffer compressed = ByteBuffer.allocate(length - 1);
        this.readFully(compressed, sectorPosition + 5L);
        try (InputStream in = new ByteArrayInputStream(compressed.array());
             InputStream decoded = switch (compressionType) {
                 case COMPRESSION_GZIP -> new GZIPInputStream(in);
                 case COMPRESSION_ZLIB -> new InflaterInputStream(in);
                 default -> throw new IOException("Unsupported region compression: " + compressionType);
             };) {
            // Reading at most one byte over the cap detects oversized data without inflating the
            // whole stream.
            byte[] data = decoded.readNBytes(MAX_CHUNK_BYTES + 1);
            if (data.length > MAX_CHUNK_BYTES) {
                throw new IOException("Imported chunk exceeds " + MAX_CHUNK_BYTES + " bytes");
            }
            return Unpooled.wrappedBuffer(data).asReadOnly();
        }
    }

    public boolean hasChunk(int x, int z) {
        return this.offsets[index(x, z)] != 0;
    }

    /**
     * Maps local coordinates to the header entry; for example, (3, 2) gives 3 + 2*32 = 67.
     */
    private static int index(int x, int z) {
        if (x < 0 || x >= 32 || z < 0 || z >= 32) {
            throw new IllegalArgumentException("Region chunk coordinates must be between 0 and 31");
        }
        return x + z * 32;
    }

    /**
     * `FileChannel.read` may return fewer bytes than requested, so this loops. A result of -1
     * means the file ended first.
     */
    private void readFully(ByteBuffer buffer, long position) throws IOException {
        while (buffer.hasRemaining()) {
            int read = this.channel.read(buffer, position);
            if (read < 0) {
                throw new EOFException("Truncated region file");
            }
            position += read;
        }
    }

    @Override
    public void close() throws IOException {
        this.channel.close();
    }
}
