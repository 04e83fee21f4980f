// Stand-in for the LevelDB binding's write batch, written for this project from the calls the server makes;
// it hands on to a bedrock-leveldb write batch.
package net.daporkchop.ldbjni.direct;

import java.io.IOException;

import org.iq80.leveldb.WriteBatch;

/**
 * A batch of puts and deletes that {@link DirectDB#write} applies at once.
 */
public final class DirectWriteBatch implements WriteBatch {

    private final WriteBatch batch;

    DirectWriteBatch(WriteBatch batch) {
        this.batch = batch;
    }

    WriteBatch unwrap() {
        return batch;
    }

    @Override
    public DirectWriteBatch put(byte[] key, byte[] value) {
        batch.put(key, value);
        return this;
    }

    @Override
    public DirectWriteBatch delete(byte[] key) {
        batch.delete(key);
        return this;
    }

    @Override
    public void close() throws IOException {
        batch.close();
    }
}
