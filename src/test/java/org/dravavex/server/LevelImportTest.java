/*
 * Checks world conversion at start, both through BootstrapTest.start and through servers opened
 * directly by Running, whose call runs each check on the server thread. gameWorld builds its
 * source by letting a real server write levels in its own format. It then merges the nether's
 * records into the world database, adding the dimension to each key, and rewrites level.dat. The
 * numeric-id test instead writes LevelDB records, a region file and level.dat files byte by byte
 * with key, writeRegion, writeLevelDat and nbt. refusal and the direct StagedLevelImport test
 * cover starts that must stop and a publish that must restore the original folder.
 */
package org.dravavex.server;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.FileAlreadyExistsException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.Supplier;
import java.util.stream.Stream;

import net.daporkchop.ldbjni.LevelDB;

import org.dravavex.api.block.BlockTypes;
import org.dravavex.math.vector.Vector3i;
import org.dravavex.nbt.NBTOutputStream;
import org.dravavex.nbt.NbtMap;
import org.dravavex.nbt.NbtMapBuilder;
import org.dravavex.nbt.NbtType;
import org.dravavex.nbt.NbtUtils;
import org.dravavex.server.configuration.ServerConfigurations;
import org.dravavex.server.level.CloudLevel;
import org.dravavex.server.level.provider.leveldb.serializer.LevelDBDataSerializer;
import org.dravavex.server.level.provider.migration.StagedLevelImport;
import org.iq80.leveldb.CompressionType;
import org.iq80.leveldb.DB;
import org.iq80.leveldb.DBIterator;
import org.iq80.leveldb.Options;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Worlds in other formats found in the configured levels' folders are converted at start. The
 * game's LevelDB worlds are made by a server of this project, whose storage is the game's, and
 * then given the game's level.dat; the numeric-id worlds are written record by record.
 */
class LevelImportTest {

    /**
     * A position in chunk 0, 0 that is set only in the overworld, so the converted levels can be
     * told apart.
     */
    private static final Vector3i MARK = Vector3i.from(1, 70, 1);
    /**
     * Also in chunk 0, 0. After the split it must be gold in the nether but not in the overworld,
     * where it was never set.
     */
    private static final Vector3i NETHER_MARK = Vector3i.from(2, 40, 2);
    /**
     * Stored in chunk 0, 0 but standing in chunk 1, 0.
     */
    private static final NbtMap MISPLACED = NbtMap.builder().putString("identifier", "minecraft:boat")
            .putList("Pos", NbtType.FLOAT, List.of(20.5f, 70f, 3.5f)).putList("Rotation", NbtType.FLOAT, List.of(0f, 0f)).build();

    @TempDir
    Path directory;

    @Test
    void aGameWorldIsConvertedAtStartAndItsOriginalKept() throws IOException {
        gameWorld();

        assertEquals(0, BootstrapTest.start(directory, "stop\n"));
        String log = Files.readString(directory.resolve("logs/latest.log"));
        // The source server ran with spawn radius 1, so its world holds the 3 by 3 = 9 chunks
        // around the spawn.
        assertTrue(log.contains("Converted world 'world' (9 chunks)"), log);
        // levels/nether already exists in the server's own format, so the game world's nether
        // records are not converted for it.
        assertFalse(log.contains("Converting world 'nether'"), log);
        // The original database is kept in a dot-prefixed backup folder beside the converted
        // level.
        assertTrue(Files.isDirectory(directory.resolve("levels/.world.import-backup/db")));
        // A fresh server must read the converted world.
        try (Running server = new Running(directory)) {
            assertEquals(BlockTypes.GLOWSTONE, server.call(() -> server.level("world").getBlockState(MARK).getType()));
        }
    }

    @Test
    void oneGameWorldBecomesALevelForEachConfiguredDimension() throws IOException {
        gameWorld();
        // With the nether and end folders gone, both levels have to be filled from the one game
        // world.
        delete(directory.resolve("levels/nether"));
        delete(directory.resolve("levels/end"));

        assertEquals(0, BootstrapTest.start(directory, "stop\n"));
        String log = Files.readString(directory.resolve("logs/latest.log"));
        assertTrue(log.contains("Converted world 'world' (9 chunks)") && log.contains("Converted world 'nether' (9 chunks)")
                && log.contains("Prepared world 'end' for generation"), log);
        try (Running server = new Running(directory)) {
            assertEquals(BlockTypes.GOLD_BLOCK, server.call(() -> server.level("nether").getBlockState(NETHER_MARK).getType()));
            // MARK was set only in the overworld, so its absence here shows the dimensions stayed
            // apart.
            assertEquals(BlockTypes.AIR, server.call(() -> server.level("nether").getBlockState(MARK).getType()));
            assertEquals(BlockTypes.STONE, server.call(() -> server.level("world").getBlockState(NETHER_MARK).getType()));
            assertEquals(2, server.call(() -> server.level("end").getDimension()));
        }
    }

    @Test
    void theFirstConfiguredLevelOfADimensionBecomesTheImportedOne() throws IOException {
        gameWorld();
        delete(directory.resolve("levels/nether"));
        Path global = directory.resolve("config/cloudburst-global.yml");
        // Three nether levels are inserted before the existing one, so nether_c comes first in
        // file order and must receive the import.
        Files.writeString(global, Files.readString(global).replace("  nether:\n", "  nether_c:\n    dimension: nether\n"
                + "  nether_b:\n    dimension: nether\n  nether_a:\n    dimension: nether\n  nether:\n"));

        assertEquals(0, BootstrapTest.start(directory, "stop\n"));
        String log = Files.readString(directory.resolve("logs/latest.log"));
        assertTrue(log.contains("Converted world 'nether_c' (9 chunks)"), log);
    }

    @Test
    void anEntityStoredInTheWrongChunkMovesToTheChunkItStandsIn() throws IOException {
        gameWorld();

        try (Running server = new Running(directory)) {
            // After conversion, chunk 0, 0 holds no entities and the boat sits in chunk 1, 0.
            assertEquals(List.of(), server.call(() -> server.level("world").getChunk(0, 0).getEntities()));
            assertEquals(List.of(MISPLACED), server.call(() -> server.level("world").getChunk(1, 0).getEntities()));
        }
    }

    @Test
    void numericIdLevelDBAndAnvilWorldsMapThroughTheMigrationTables() throws IOException {
        // Two extra overworld levels, each given its own source folder below.
        configure("  legacy:\n    dimension: overworld\n  anvil:\n    dimension: overworld\n");
        // A red wool block (35:14) at 1, 1, 1, a cauldron (118) with its block entity at 2, 2, 2 and
        // water (9) with a scheduled tick at 3, 3, 3.
        Map<Vector3i, int[]> blocks = Map.of(Vector3i.from(1, 1, 1), new int[]{35, 14}, Vector3i.from(2, 2, 2), new int[]{118, 0},
                Vector3i.from(3, 3, 3), new int[]{9, 0});
        NbtMap cauldron = NbtMap.builder().putString("id", "Cauldron").putInt("x", 2).putInt("y", 2).putInt("z", 2).build();
        Path legacy = Files.createDirectories(directory.resolve("levels/legacy"));
        writeLevelDat(legacy.resolve("level.dat"), NbtMap.builder().putInt("PM1EGen", 1).build());
        // One leading byte, then 4096 block ids (one per block of the 16 cubed section), then 2048
        // bytes holding a 4-bit data value per block.
        byte[] section = new byte[4096 + 2048 + 1];
        blocks.forEach((at, block) -> {
            // x is the highest part of the index and y the lowest. For 1, 1, 1 this gives 256 + 16
            // + 1 = 273. The id goes at byte 274, and since 273 is odd, the data value 14 goes
            // into the high nibble of byte 1 + 4096 + 136.
            int index = at.getX() << 8 | at.getZ() << 4 | at.getY();
            section[1 + index] = (byte) block[0];
            // The |= keeps the other block's nibble when two indexes share a byte.
            section[1 + 4096 + (index >> 1)] |= (byte) (block[1] << ((index & 1) * 4));
        });
        // Tables are written uncompressed, and createIfMissing is set because the db folder is
        // new.
        try (DB db = LevelDB.PROVIDER.open(legacy.resolve("db").toFile(), new Options().createIfMissing(true).compressionType(CompressionType.NONE))) {
            // Every record here belongs to chunk 0, 0. Only the section record carries an extra
            // key byte, 0.
            db.put(key(0x2C), new byte[]{7});
            db.put(key(0x2F, 0), section);
            db.put(key(0x2D), new byte[768]);
            // The block entity and tick records are little-endian NBT, and the cauldron's x, y and
            // z match the block placed there.
            db.put(key(0x31), nbt(NbtUtils::createWriterLE, cauldron));
            // The tick names water with value 0 at 3, 3, 3, matching the block placed there.
            db.put(key(0x33), nbt(NbtUtils::createWriterLE, NbtMap.builder().putInt("currentTick", 0).putList("tickList", NbtType.COMPOUND,
                    List.of(NbtMap.builder().putInt("x", 3).putInt("y", 3).putInt("z", 3).putLong("time", 10_000)
                            .putCompound("blockState", NbtMap.builder().putString("name", "minecraft:water").putShort("val", (short) 0).build())
                            .build())).build()));
        }
        Path anvil = Files.createDirectories(directory.resolve("levels/anvil/region"));
        byte[] ids = new byte[4096];
        byte[] data = new byte[2048];
        blocks.forEach((at, block) -> {
            // The Anvil order is reversed, with y highest and x lowest. For 2, 2, 2 this gives 512
            // + 32 + 2 = 546, which is even, so its data value sits in the low nibble of byte 273.
            int index = at.getY() << 8 | at.getZ() << 4 | at.getX();
            ids[index] = (byte) block[0];
            data[index >> 1] |= (byte) (block[1] << ((index & 1) * 4));
        });
        // Section Y 0 holds blocks 0 to 15, which covers all three positions.
        NbtMapBuilder anvilSection = NbtMap.builder().putByte("Y", (byte) 0);
        anvilSection.put("Blocks", ids);
        anvilSection.put("Data", data);
        // The same cauldron goes in as a tile entity, and water at 3, 3, 3 as a tile tick.
        NbtMap chunk = NbtMap.builder().putByte("V", (byte) 1).putByte("TerrainPopulated", (byte) 1)
                .putList("Sections", NbtType.COMPOUND, List.of(anvilSection.build()))
                .putList("TileEntities", NbtType.COMPOUND, List.of(cauldron))
                .putList("TileTicks", NbtType.COMPOUND, List.of(NbtMap.builder().putString("i", "minecraft:water")
                        .putInt("x", 3).putInt("y", 3).putInt("z", 3).putInt("t", 10_000).build()))
                .build();
        // The chunk is wrapped in a Level compound and stored as chunk 0, 0 of region 0, 0.
        writeRegion(anvil.resolve("r.0.0.mca"), NbtMap.builder().putCompound("Level", chunk).build());
        // Anvil's level.dat is gzip NBT with a Data compound. Its seed of 5 is checked after
        // conversion.
        Files.write(anvil.resolveSibling("level.dat"), nbt(NbtUtils::createGZIPWriter,
                NbtMap.builder().putCompound("Data", NbtMap.builder().putLong("RandomSeed", 5).build()).build()));

        try (Running server = new Running(directory)) {
            // Both sources describe the same blocks, so each converted level must pass the same
            // three checks.
            for (String id : List.of("legacy", "anvil")) {
                CloudLevel level = server.level(id);
                assertEquals(BlockTypes.RED_WOOL, server.call(() -> level.getBlockState(Vector3i.from(1, 1, 1)).getType()), id);
                assertNotNull(server.call(() -> level.getBlockEntity(Vector3i.from(2, 2, 2))), id);
                assertTrue(server.call(() -> level.isUpdateScheduled(Vector3i.from(3, 3, 3))), id);
            }
            assertEquals(5, server.level("anvil").getLevelData().getSeed());
        }
    }

    @Test
    void aFolderInTheServersOwnFormatOpensWithoutConversion() throws IOException {
        configure("");
        // configure with no extra levels leaves only the world the server creates itself.
        try (Running server = new Running(directory)) {
            server.call(() -> server.level("world").setBlockState(MARK, BlockTypes.GLOWSTONE.getDefaultState()));
        }

        // A second server must find the block in the unconverted folder, and no backup folder may
        // appear.
        try (Running server = new Running(directory)) {
            assertEquals(BlockTypes.GLOWSTONE, server.call(() -> server.level("world").getBlockState(MARK).getType()));
        }
        assertFalse(Files.exists(directory.resolve("levels/.world.import-backup")));
    }

    @Test
    void anAmbiguousSourceAProfileForAnvilOrAnInterruptedImportStopTheStart() throws IOException {
        configure("");
        // An empty region file is enough for the folder to count as Anvil.
        Path region = Files.createDirectories(directory.resolve("levels/world/region")).resolve("r.0.0.mca");
        Files.createFile(region);
        Files.createDirectories(directory.resolve("levels/world/db"));
        // With a region file and a db folder side by side, the format is ambiguous, so the start
        // is refused.
        assertEquals("Unable to import level 'world': Level contains both Anvil regions and a LevelDB database: "
                + directory.resolve("levels/world"), refusal());

        Files.delete(directory.resolve("levels/world/db"));
        Path global = directory.resolve("config/cloudburst-global.yml");
        // The profile line is appended after the db folder is removed. With only Anvil left, it is
        // refused.
        Files.writeString(global, Files.readString(global) + "    import-profile: nukkit\n");
        assertEquals("Unable to import level 'world': import-profile applies only to LevelDB sources", refusal());
        // The refused start left the source region file in place.
        assertTrue(Files.exists(region));

        // A backup folder with no world folder looks like a conversion that was cut short. The
        // start must refuse rather than create a new world.
        Files.move(directory.resolve("levels/world"), directory.resolve("levels/.world.import-backup"));
        assertEquals("Unable to import level 'world': Interrupted level conversion. Restore .world.import-backup to world before loading",
                refusal());
        assertFalse(Files.exists(directory.resolve("levels/world")));
    }

    @Test
    void aPublishThatFailsPutsTheOriginalWorldBack() throws IOException {
        Path levels = Files.createDirectories(directory.resolve("levels"));
        Path world = Files.createDirectories(levels.resolve("world"));
        Files.writeString(world.resolve("level.dat"), "original");
        // The last staged level is published under the name the original has just been moved to.
        List<String> ids = List.of("world", "nether", ".world.import-backup");
        // The original world is passed as the source, so publish moves it aside before placing the
        // staged levels.
        try (StagedLevelImport staging = new StagedLevelImport(levels, ids, world)) {
            for (String id : ids) {
                // Each staged level gets an empty folder in the staging root.
                Files.createDirectory(staging.stagingRoot().resolve(id));
            }
            assertThrows(FileAlreadyExistsException.class, staging::publish);
        }

        // The original level.dat is back where it was.
        assertEquals("original", Files.readString(world.resolve("level.dat")));
        try (Stream<Path> left = Files.list(levels)) {
            // Only the original folder is left in levels: no published or staged level remains,
            // and no backup folder either.
            assertEquals(List.of(world), left.toList());
        }
    }

    /**
     * Makes levels/world a game LevelDB world: a glowstone block at {@link #MARK} and
     * {@link #MISPLACED} in the overworld, a gold block at {@link #NETHER_MARK} in the nether. The
     * configuration also lists levels nether and end, left in the server's own format.
     */
    private void gameWorld() throws IOException {
        // The nether and end levels are added so that the first server writes them too.
        configure("  nether:\n    dimension: nether\n  end:\n    dimension: the_end\n");
        try (Running server = new Running(directory)) {
            // Every change runs on the server thread through call. The last setBlockState result
            // is what the Supplier returns.
            server.call(() -> {
                server.level("world").setBlockState(MARK, BlockTypes.GLOWSTONE.getDefaultState());
                server.level("world").getChunk(0, 0).setEntities(List.of(MISPLACED));
                // The chunk is marked dirty so that the entity list, set directly on it, is
                // written out.
                server.level("world").getChunk(0, 0).setDirty(true);
                return server.level("nether").setBlockState(NETHER_MARK, BlockTypes.GOLD_BLOCK.getDefaultState());
            });
        }
        Path world = directory.resolve("levels/world");
        // The server is shut down by this point. The target is opened without compression.
        try (DB target = LevelDB.PROVIDER.open(world.resolve("db").toFile(), new Options().compressionType(CompressionType.NONE));
             DB nether = LevelDB.PROVIDER.open(directory.resolve("levels/nether/db").toFile(), new Options());
             DBIterator records = nether.iterator()) {
            // The game keys a nether record by x, z, the dimension 1 and the record's tag.
            for (records.seekToFirst(); records.hasNext(); ) {
                Map.Entry<byte[], byte[]> record = records.next();
                byte[] key = record.getKey();
                // A 9-byte nether key becomes 13 bytes: its first 8 bytes, then the little-endian
                // int 1, then the rest starting at the tag.
                target.put(ByteBuffer.allocate(key.length + 4).order(ByteOrder.LITTLE_ENDIAN).put(key, 0, 8).putInt(1)
                        .put(key, 8, key.length - 8).array(), record.getValue());
            }
        }
        // Reads the server's level.dat, drops the server's storage marker and adds a version list,
        // so the folder reads as a game world.
        NbtMapBuilder levelDat = LevelDBDataSerializer.readMetadata(world.resolve("level.dat")).toBuilder();
        levelDat.remove("CloudburstStorageVersion");
        writeLevelDat(world.resolve("level.dat"), levelDat.putList("lastOpenedWithVersion", NbtType.INT, List.of(1, 21, 0)).build());
    }

    /**
     * Writes the configuration of a first start, with the lines added to the levels of the global
     * file and only the chunks next to a spawn loaded.
     */
    private void configure(String levels) throws IOException {
        // Loading once writes the default configuration files, which are then edited.
        ServerConfigurations.load(TestServers.layout(directory));
        Path global = directory.resolve("config/cloudburst-global.yml");
        // The radius edit relies on the default text spawn-chunk-radius: 2. The extra level lines
        // are appended at the end of the file.
        Files.writeString(global, Files.readString(global).replace("spawn-chunk-radius: 2", "spawn-chunk-radius: 1") + levels);
    }

    private String refusal() {
        ServerFileLayout layout = TestServers.layout(directory);
        // Builds and starts a server directly, without Bootstrap, so the ServerStartException
        // surfaces instead of an exit code.
        return assertThrows(ServerStartException.class, () -> new CloudServer(layout, ServerConfigurations.load(layout)).start())
                .getMessage();
    }

    /**
     * The key of a record of chunk 0, 0, with the extra bytes after the tag.
     */
    private static byte[] key(int tag, int... extra) {
        // The buffer starts zeroed, so bytes 0 to 7, the key's x and z, stay 0. The tag sits at
        // byte 8 and any extras follow it, so key(0x2F, 0) is 10 bytes long.
        ByteBuffer key = ByteBuffer.allocate(9 + extra.length).put(8, (byte) tag);
        for (int index = 0; index < extra.length; index++) {
            key.put(9 + index, (byte) extra[index]);
        }
        return key.array();
    }

    private static void writeLevelDat(Path file, NbtMap tag) throws IOException {
        byte[] payload = nbt(NbtUtils::createWriterLE, tag);
        // A header of two little-endian ints, 10 and the payload length, followed by the payload.
        Files.write(file, ByteBuffer.allocate(8 + payload.length).order(ByteOrder.LITTLE_ENDIAN).putInt(10).putInt(payload.length)
                .put(payload).array());
    }

    /**
     * A region file holding the chunk at 0, 0, gzip compressed.
     */
    private static void writeRegion(Path file, NbtMap chunk) throws IOException {
        byte[] data = nbt(NbtUtils::createGZIPWriter, chunk);
        // Room for the two 4096-byte header sectors plus the chunk, rounded up to whole sectors.
        // The chunk takes 5 bytes of length and compression type plus the data, so data of 3000
        // bytes needs (3000 + 5 + 4095) / 4096 = 1 sector, 12288 bytes in all.
        ByteBuffer region = ByteBuffer.allocate((2 + (data.length + 5 + 4095) / 4096) * 4096);
        // The first location entry, for chunk 0, 0, holds the start sector 2 in its upper three
        // bytes and the sector count in its low byte.
        region.putInt(0, 2 << 8 | (data.length + 5 + 4095) / 4096);
        // Sector 2 holds the length (counting the compression byte), then compression type 1 for
        // gzip, then the data.
        region.position(8192).putInt(data.length + 1).put((byte) 1).put(data);
        Files.write(file, region.array());
    }

    private static byte[] nbt(Writer writer, NbtMap tag) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        // Closing the writer before reading the bytes flushes everything, including a gzip
        // trailer.
        try (NBTOutputStream output = writer.open(bytes)) {
            output.writeTag(tag);
        }
        return bytes.toByteArray();
    }

    private static void delete(Path folder) throws IOException {
        try (Stream<Path> paths = Files.walk(folder)) {
            // Reverse order visits children before their folder, so each folder is empty by the
            // time it is deleted.
            for (Path path : paths.sorted(Comparator.reverseOrder()).toList()) {
                Files.delete(path);
            }
        }
    }

    @FunctionalInterface
    private interface Writer {

        NBTOutputStream open(OutputStream output) throws IOException;
    }

    /**
     * A server started in the folder, stopped on close.
     */
    private static final class Running implements AutoCloseable {

        private final CloudServer server;

        Running(Path directory) {
            ServerFileLayout layout = TestServers.layout(directory);
            server = new CloudServer(layout, ServerConfigurations.load(layout));
            // The server starts in the constructor, so a try-with-resources block covers the whole
            // run.
            server.start();
        }

        CloudLevel level(String id) {
            return server.getLevel(id);
        }

        <T> T call(Supplier<T> task) {
            AtomicReference<T> result = new AtomicReference<>();
            // The value is read straight after this call, so it is only set if the task has
            // finished by the time runOnServerThread returns.
            server.runOnServerThread(() -> result.set(task.get()));
            return result.get();
        }

        @Override
        public void close() {
            server.shutdown();
        }
    }
}
