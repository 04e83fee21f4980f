/*
 * Imports a world stored as Anvil region files. The constructor reads the Data compound of
 * level.dat once, loadLevelData copies its spawn, seed and time onto a copy of the target, and
 * visitChunks walks every region file on the executor. The walk goes twice over the same files:
 * first it feeds each chunk's decoded data into a shared pending-tick collection, then it converts
 * each chunk with the block and item converters and those ticks and hands it to the consumer. Any
 * read or conversion error stops the walk and fails the returned future.
 */
package org.dravavex.server.level.provider.anvil;

import io.netty.buffer.ByteBuf;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Objects;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.CompletionException;
import java.util.concurrent.Executor;
import java.util.function.Consumer;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;

import org.dravavex.math.vector.Vector3i;
import org.dravavex.nbt.NBTInputStream;
import org.dravavex.nbt.NbtMap;
import org.dravavex.nbt.NbtType;
import org.dravavex.nbt.NbtUtils;
import org.dravavex.server.level.CloudLevelData;
import org.dravavex.server.level.chunk.CloudChunkBuilderFactory;
import org.dravavex.server.level.provider.ImportedChunk;
import org.dravavex.server.level.provider.LevelImportSource;
import org.dravavex.server.level.provider.migration.NukkitBlockStateConverter;
import org.dravavex.server.level.provider.migration.NukkitItemDataConverter;

/**
 * A world in the numeric-id Anvil format: region files {@code region/r.<x>.<z>.mca} of 32 by 32
 * chunks and a gzip big-endian level.dat whose {@code Data} compound holds the level's values.
 */
public class AnvilLevelImportSource implements LevelImportSource {

    /**
     * Matches whole file names only; both coordinates may be negative, as in r.-1.2.mca.
     */
    private static final Pattern REGION_NAME = Pattern.compile("r\\.(-?\\d+)\\.(-?\\d+)\\.mca");

    private final Path regions;
    private final Executor executor;
    /**
     * Only the Data compound is kept, not the root of level.dat.
     */
    private final NbtMap levelDat;
    /**
     * The block and item converters are created once and shared by every chunk of the import.
     */
    private final NukkitBlockStateConverter blocks = new NukkitBlockStateConverter();
    private final NukkitItemDataConverter items = new NukkitItemDataConverter();

    /**
     * @throws IOException when level.dat is missing or not an Anvil level.dat, or the migration
     *                     tables cannot be read
     */
    public AnvilLevelImportSource(Path source, Executor executor) throws IOException {
        this.regions = source.resolve("region");
        this.executor = Objects.requireNonNull(executor, "executor");
        Path file = source.resolve("level.dat");
        try (NBTInputStream input = NbtUtils.createGZIPReader(Files.newInputStream(file))) {
            // Both the root tag and Data must be compounds; anything else is refused before a
            // field is assigned from the file.
            if (!(input.readTag() instanceof NbtMap root) || !(root.get("Data") instanceof NbtMap data)) {
                throw new IOException(file + " has no Data compound");
            }
            this.levelDat = data;
        }
    }

    /**
     * True when the folder holds at least one region file.
     */
    public static boolean isImportSource(Path levelDir) throws IOException {
        Path regions = levelDir.resolve("region");
        if (!Files.isDirectory(regions)) {
            return false;
        }
        try (Stream<Path> files = Files.list(regions)) {
            return files.anyMatch(file -> REGION_NAME.matcher(file.getFileName().toString()).matches());
        }
    }

    /**
     * A copy of the target with the spawn, seed and time of level.dat.
     */
    @Override
    public CompletableFuture<CloudLevelData> loadLevelData(CloudLevelData target) {
        CloudLevelData data = target.copy();
        // The spawn is taken only when SpawnX is an int; SpawnY and SpawnZ are then read alongside
        // it.
        if (levelDat.containsKey("SpawnX", NbtType.INT)) {
            data.setSpawn(Vector3i.from(levelDat.getInt("SpawnX"), levelDat.getInt("SpawnY"), levelDat.getInt("SpawnZ")));
        }
        if (levelDat.containsKey("RandomSeed", NbtType.LONG)) {
            data.setSeed(levelDat.getLong("RandomSeed"));
        }
        // Unlike spawn and seed, Time is read without a presence check.
        data.setTime(levelDat.getLong("Time"));
        return CompletableFuture.completedFuture(data);
    }

    /**
     * Reads every stored chunk twice: first to collect the scheduled ticks, which a chunk may
     * save for its neighbours, then to convert it with the ticks that lie in it.
     */
    @Override
    public CompletableFuture<Void> visitChunks(CloudChunkBuilderFactory chunks, Consumer<ImportedChunk> consumer) {
        return CompletableFuture.runAsync(() -> {
            try {
                NukkitAnvilPendingTicks ticks = new NukkitAnvilPendingTicks(blocks);
                // The first pass only adds each chunk's decoded data to the tick collection; no
                // chunk reaches the consumer yet.
                forEachChunk((x, z, data) -> ticks.add(x, z, NukkitAnvilConverter.readChunk(data)));
                forEachChunk((x, z, data) -> {
                    // The imported chunk is closed as soon as accept returns, so the consumer must
                    // finish with it inside accept.
                    try (ImportedChunk chunk = NukkitAnvilConverter.convertToCloudburst(chunks.create(x, z), data,
                            blocks, items, ticks)) {
                        consumer.accept(chunk);
                    }
                });
                ticks.requireConsumed();
            } catch (IOException e) {
                // Wrapping in CompletionException makes the returned future complete exceptionally
                // with the IOException as its cause.
                throw new CompletionException(e);
            }
        }, executor);
    }

    private void forEachChunk(ChunkVisitor visitor) throws IOException {
        List<Path> files;
        try (Stream<Path> list = Files.list(regions)) {
            // Sorting fixes the order of the region files by path, so both passes visit the chunks
            // in the same order.
            files = list.filter(file -> REGION_NAME.matcher(file.getFileName().toString()).matches()).sorted().toList();
        }
        for (Path file : files) {
            Matcher name = REGION_NAME.matcher(file.getFileName().toString());
            // The call is needed so that group can read the coordinates; its result is already
            // known from the filter.
            name.matches();
            int regionX = Integer.parseInt(name.group(1));
            int regionZ = Integer.parseInt(name.group(2));
            try (RegionFile region = new RegionFile(file)) {
                for (int z = 0; z < 32; z++) {
                    for (int x = 0; x < 32; x++) {
                        if (!region.hasChunk(x, z)) {
                            continue;
                        }
                        // Region coordinate times 32 plus the local slot: in r.-1.2.mca, slot x 5,
                        // z 3 is chunk (-27, 67).
                        int chunkX = regionX * 32 + x;
                        int chunkZ = regionZ * 32 + z;
                        try {
                            visitor.visit(chunkX, chunkZ, region.readChunk(x, z));
                        } catch (IOException | RuntimeException e) {
                            throw new IOException("Unable to import Anvil chunk (" + chunkX + ", " + chunkZ + ")", e);
                        }
                    }
                }
            }
        }
    }

    @Override
    public void close() {
        // The region files are open only while they are read.
    }

    /**
     * Lets both passes be lambdas that throw IOException, which Consumer does not allow.
     */
    @FunctionalInterface
    private interface ChunkVisitor {

        void visit(int chunkX, int chunkZ, ByteBuf data) throws IOException;
    }
}
