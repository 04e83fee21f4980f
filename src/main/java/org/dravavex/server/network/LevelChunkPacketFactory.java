/*
 * Builds one chunk packet per call, holding the chunk's write lock while all of its storage is
 * written into a single heap buffer. Sections go from the bottom up, each tagged with the
 * sub-chunk version, its layer count and its absolute section Y. Empty sections at the top are
 * left out, and the number that remains becomes the packet's sub-chunk count. The bytes are copied
 * into the packet, and the buffer is released whether encoding succeeds or fails.
 */
package org.dravavex.server.network;

import java.io.IOException;
import java.io.UncheckedIOException;

import io.netty.buffer.ByteBuf;
import io.netty.buffer.ByteBufOutputStream;
import io.netty.buffer.ByteBufUtil;
import io.netty.buffer.Unpooled;

import lombok.experimental.UtilityClass;

import org.dravavex.nbt.NBTOutputStream;
import org.dravavex.nbt.NbtMap;
import org.dravavex.nbt.NbtUtils;
import org.dravavex.protocol.bedrock.packet.LevelChunkPacket;
import org.dravavex.server.level.chunk.BiomeStorage;
import org.dravavex.server.level.chunk.BlockStorage;
import org.dravavex.server.level.chunk.CloudChunk;
import org.dravavex.server.level.chunk.CloudChunkSection;
import org.dravavex.server.level.chunk.LockedChunk;

/**
 * Encodes a chunk for a client: its sections up to the highest one that holds a block, each with
 * its block layers, then every section's biomes, no border blocks, and the block entities.
 */
@UtilityClass
public class LevelChunkPacketFactory {

    /**
     * Written as the first byte of each section that is sent.
     */
    private static final int SUB_CHUNK_VERSION = 9;

    public static LevelChunkPacket create(CloudChunk chunk) {
        ByteBuf buffer = Unpooled.buffer();
        // Writing a layer compacts its palette, so the chunk is locked against other writers.
        try (LockedChunk ignored = chunk.lockForWrite()) {
            CloudChunkSection[] sections = chunk.getSections();
            int count = sections.length;
            // Only the empty sections at the top are trimmed; an empty section below a non-empty
            // one is still written.
            while (count > 0 && sections[count - 1].isEmpty()) {
                count--;
            }
            // The lowest section's Y; for example, a minimum height of -64 gives -4, so index 0 is
            // written as -4.
            int minSectionY = chunk.getMinHeight() >> 4;
            for (int index = 0; index < count; index++) {
                BlockStorage[] layers = sections[index].getLayers();
                buffer.writeByte(SUB_CHUNK_VERSION);
                buffer.writeByte(layers.length);
                buffer.writeByte(minSectionY + index);
                for (BlockStorage layer : layers) {
                    layer.writeToNetwork(buffer);
                }
            }
            // Biomes are written for every section, including the trimmed ones, each against the
            // one below it, and the first against null.
            BiomeStorage previous = null;
            for (CloudChunkSection section : sections) {
                section.getBiomeStorage().writeToNetwork(buffer, previous);
                previous = section.getBiomeStorage();
            }
            buffer.writeByte(0);
            // Block entities follow as little-endian NBT compounds, back to back, up to the end of
            // the data.
            NBTOutputStream blockEntities = NbtUtils.createWriterLE(new ByteBufOutputStream(buffer));
            for (NbtMap blockEntity : chunk.getBlockEntities()) {
                blockEntities.writeTag(blockEntity);
            }
            LevelChunkPacket packet = new LevelChunkPacket();
            packet.setChunkX(chunk.getX());
            packet.setChunkZ(chunk.getZ());
            packet.setSubChunksLength(count);
            // getBytes copies the readable bytes, so releasing the buffer afterwards leaves the
            // packet's data intact.
            packet.setData(ByteBufUtil.getBytes(buffer));
            return packet;
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        } finally {
            // Runs on success and on failure, so the buffer is never leaked.
            buffer.release();
        }
    }
}
