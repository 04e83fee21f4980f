// Stand-in for the LevelDB binding's provider, written for this project from the calls the server makes;
// it hands on to the pure-Java LevelDB of bedrock-leveldb.
package net.daporkchop.ldbjni;

import java.io.File;
import java.io.IOException;

import net.daporkchop.ldbjni.direct.DirectDB;

import org.iq80.leveldb.Options;
import org.iq80.leveldb.impl.Iq80DBFactory;

/**
 * Opens LevelDB databases.
 */
public final class LevelDB {

    public static final LevelDB PROVIDER = new LevelDB();

    private LevelDB() {
    }

    /**
     * Opens the database in the folder with the options, such as its block compression.
     */
    public DirectDB open(File path, Options options) throws IOException {
        return new DirectDB(Iq80DBFactory.factory.open(path, options));
    }
}
