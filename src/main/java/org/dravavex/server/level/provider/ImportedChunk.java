/*
 * Bundles a converted chunk with its entity, block-entity and pending-tick NBT, and closing the
 * bundle closes the chunk it holds.
 */
package org.dravavex.server.level.provider;

import java.io.Closeable;
import java.util.List;
import java.util.Objects;

import org.dravavex.nbt.NbtMap;
import org.dravavex.server.level.chunk.CloudChunk;

/**
 * A converted chunk paired with its source entity, block-entity and pending-tick data.
 */
public record ImportedChunk(CloudChunk chunk, List<NbtMap> entities, List<NbtMap> blockEntities,
                            NbtMap pendingTicks) implements Closeable {
    public ImportedChunk {
        Objects.requireNonNull(chunk, "chunk");
        // List.copyOf gives unmodifiable copies and throws on a null list or any null element.
        entities = List.copyOf(entities);
        blockEntities = List.copyOf(blockEntities);
        Objects.requireNonNull(pendingTicks, "pendingTicks");
    }

    @Override
    public void close() {
        this.chunk.close();
    }
}
