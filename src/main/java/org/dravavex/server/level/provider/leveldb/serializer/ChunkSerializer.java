/*
 * Contract for writing a chunk into a LevelDB write batch and reading it back from the database
 * into a chunk builder.
 */
package org.dravavex.server.level.provider.leveldb.serializer;

import net.daporkchop.ldbjni.direct.DirectDB;
import net.daporkchop.ldbjni.direct.DirectWriteBatch;

import org.dravavex.api.level.chunk.Chunk;
import org.dravavex.server.level.chunk.CloudChunkBuilder;

interface ChunkSerializer {

    void serialize(DirectWriteBatch batch, Chunk chunk);

    void deserialize(DirectDB db, CloudChunkBuilder builder);
}
