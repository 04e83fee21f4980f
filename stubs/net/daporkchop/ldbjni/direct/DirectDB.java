// Stand-in for the LevelDB binding's database, written for this project from the calls the server makes;
// it hands on to a bedrock-leveldb database.
package net.daporkchop.ldbjni.direct;

import java.io.IOException;

import org.iq80.leveldb.DB;
import org.iq80.leveldb.DBException;
import org.iq80.leveldb.DBIterator;
import org.iq80.leveldb.Range;
import org.iq80.leveldb.ReadOptions;
import org.iq80.leveldb.Snapshot;
import org.iq80.leveldb.WriteBatch;
import org.iq80.leveldb.WriteOptions;

/**
 * An open LevelDB database. Its write batches are {@link DirectWriteBatch}es, and a batch of
 * either kind can be written.
 */
public final class DirectDB implements DB {

    private final DB db;

    public DirectDB(DB db) {
        this.db = db;
    }

    @Override
    public DirectWriteBatch createWriteBatch() {
        return new DirectWriteBatch(db.createWriteBatch());
    }

    @Override
    public void write(WriteBatch batch) throws DBException {
        db.write(unwrap(batch));
    }

    @Override
    public Snapshot write(WriteBatch batch, WriteOptions options) throws DBException {
        return db.write(unwrap(batch), options);
    }

    private static WriteBatch unwrap(WriteBatch batch) {
        // The underlying database only accepts the batches it created itself.
        return batch instanceof DirectWriteBatch direct ? direct.unwrap() : batch;
    }

    @Override
    public byte[] get(byte[] key) throws DBException {
        return db.get(key);
    }

    @Override
    public byte[] get(byte[] key, ReadOptions options) throws DBException {
        return db.get(key, options);
    }

    @Override
    public DBIterator iterator() {
        return db.iterator();
    }

    @Override
    public DBIterator iterator(ReadOptions options) {
        return db.iterator(options);
    }

    @Override
    public void put(byte[] key, byte[] value) throws DBException {
        db.put(key, value);
    }

    @Override
    public Snapshot put(byte[] key, byte[] value, WriteOptions options) throws DBException {
        return db.put(key, value, options);
    }

    @Override
    public void delete(byte[] key) throws DBException {
        db.delete(key);
    }

    @Override
    public Snapshot delete(byte[] key, WriteOptions options) throws DBException {
        return db.delete(key, options);
    }

    @Override
    public Snapshot getSnapshot() {
        return db.getSnapshot();
    }

    @Override
    public long[] getApproximateSizes(Range... ranges) {
        return db.getApproximateSizes(ranges);
    }

    @Override
    public String getProperty(String name) {
        return db.getProperty(name);
    }

    @Override
    public void suspendCompactions() throws InterruptedException {
        db.suspendCompactions();
    }

    @Override
    public void resumeCompactions() {
        db.resumeCompactions();
    }

    @Override
    public void compactRange(byte[] begin, byte[] end) throws DBException {
        db.compactRange(begin, end);
    }

    @Override
    public void close() throws IOException {
        db.close();
    }
}
