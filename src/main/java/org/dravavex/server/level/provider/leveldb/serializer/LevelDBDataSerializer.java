package org.dravavex.server.level.provider.leveldb.serializer;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Optional;

import lombok.AccessLevel;
import lombok.NoArgsConstructor;

import org.dravavex.api.level.gamerule.GameRule;
import org.dravavex.api.level.gamerule.GameRuleMap;
import org.dravavex.api.level.gamerule.GameRules;
import org.dravavex.math.vector.Vector3i;
import org.dravavex.nbt.NBTInputStream;
import org.dravavex.nbt.NBTOutputStream;
import org.dravavex.nbt.NbtMap;
import org.dravavex.nbt.NbtMapBuilder;
import org.dravavex.nbt.NbtType;
import org.dravavex.nbt.NbtUtils;
import org.dravavex.server.level.CloudLevelData;
import org.dravavex.server.level.provider.CloudLevelDataSerializer;
import org.dravavex.server.persistence.AtomicFiles;

/**
 * Reads and writes level.dat in the game's layout: a little-endian header of the storage version
 * and the payload length, then one little-endian NBT compound. The game's keys are read from any
 * world; the server adds its own storage version, dimension and generator keys.
 */
@NoArgsConstructor(access = AccessLevel.PRIVATE)
public class LevelDBDataSerializer implements CloudLevelDataSerializer {

    /**
     * The serializer holds no state, so this one instance serves every world; the constructor is
     * private.
     */
    public static final LevelDBDataSerializer INSTANCE = new LevelDBDataSerializer();
    /**
     * The version of the server's own storage, written in level.dat.
     */
    public static final int CLOUDBURST_STORAGE_VERSION = 1;
    /**
     * The game's level.dat version written in the header and as {@code StorageVersion}.
     */
    private static final int STORAGE_VERSION = 10;
    /**
     * Two little-endian ints: the storage version, then the byte length of the NBT payload that
     * follows them.
     */
    private static final int HEADER_SIZE = 8;

    /**
     * Reads the compound of a level.dat file, checking its header.
     *
     * @throws IOException when the file is missing, unreadable or not a level.dat
     */
    public static NbtMap readMetadata(Path levelDatFile) throws IOException {
        byte[] bytes = Files.readAllBytes(levelDatFile);
        if (bytes.length < HEADER_SIZE) {
            throw new IOException(levelDatFile + " is too short to be a level.dat: " + bytes.length + " bytes");
        }
        // Only the length is checked here; the version in the first four bytes is not read. A
        // 108-byte file must give 100 here.
        int length = ByteBuffer.wrap(bytes, 4, 4).order(ByteOrder.LITTLE_ENDIAN).getInt();
        if (length != bytes.length - HEADER_SIZE) {
            throw new IOException(levelDatFile + " is corrupt: its header gives " + length + " bytes of data, but "
                    + (bytes.length - HEADER_SIZE) + " follow");
        }
        // The stream covers only the payload, so available() afterwards counts any bytes left
        // after the compound.
        ByteArrayInputStream payload = new ByteArrayInputStream(bytes, HEADER_SIZE, length);
        Object tag;
        try (NBTInputStream input = NbtUtils.createReaderLE(payload)) {
            tag = input.readTag();
        } catch (IOException e) {
            // An EOFException is reported as data ending too early; any other error keeps its own
            // message.
            throw new IOException(levelDatFile + " is corrupt: " + (e instanceof EOFException ? "its data ends too early" : e.getMessage()), e);
        }
        // A root tag of another type and bytes left after the compound are both refused.
        if (!(tag instanceof NbtMap metadata) || payload.available() != 0) {
            throw new IOException(levelDatFile + " is corrupt: it must hold exactly one compound");
        }
        return metadata;
    }

    /**
     * Reads the level.dat in the world folder over a copy of the given data; the data itself is
     * left unchanged. Empty when the folder has no level.dat.
     */
    @Override
    public Optional<CloudLevelData> load(CloudLevelData levelData, Path worldDir) throws IOException {
        Path file = worldDir.resolve("level.dat");
        if (Files.notExists(file)) {
            return Optional.empty();
        }
        NbtMap tag = readMetadata(file);
        // Keys that are missing or hold another tag type keep the value the given data already
        // had.
        CloudLevelData data = levelData.copy();
        if (tag.containsKey("LevelName", NbtType.STRING)) {
            data.setName(tag.getString("LevelName"));
        }
        if (tag.containsKey("RandomSeed", NbtType.LONG)) {
            data.setSeed(tag.getLong("RandomSeed"));
        }
        // The spawn is taken only when all three coordinates are ints, so a partial spawn never
        // mixes with the old one.
        if (tag.containsKey("SpawnX", NbtType.INT) && tag.containsKey("SpawnY", NbtType.INT) && tag.containsKey("SpawnZ", NbtType.INT)) {
            data.setSpawn(Vector3i.from(tag.getInt("SpawnX"), tag.getInt("SpawnY"), tag.getInt("SpawnZ")));
        }
        if (tag.containsKey("Time", NbtType.LONG)) {
            data.setTime(tag.getLong("Time"));
        }
        if (tag.containsKey("currentTick", NbtType.LONG)) {
            data.setCurrentTick(tag.getLong("currentTick"));
        }
        // These keys are read without a presence or type check, so what an absent key gives comes
        // from the NbtMap getters, not from the given data.
        data.setTimePaused(tag.getBoolean("CloudburstTimePaused"));
        // Weather is stored as a level: any level above zero means it rains, and save writes only
        // 1 or 0.
        data.setRaining(tag.getFloat("rainLevel") > 0);
        data.setRainTime(tag.getInt("rainTime"));
        data.setThundering(tag.getFloat("lightningLevel") > 0);
        data.setThunderTime(tag.getInt("lightningTime"));
        readGameRules(tag, data.getGameRules());
        if (tag.containsKey("CloudburstDimension", NbtType.INT)) {
            data.setDimension(tag.getInt("CloudburstDimension"));
        }
        if (tag.containsKey("CloudburstGenerator", NbtType.STRING)) {
            data.setGenerator(tag.getString("CloudburstGenerator"));
        }
        if (tag.containsKey("CloudburstGeneratorOptions", NbtType.STRING)) {
            data.setGeneratorOptions(tag.getString("CloudburstGeneratorOptions"));
        }
        return Optional.of(data);
    }

    /**
     * Replaces the level.dat in the world folder in one step, so a failed write leaves the old one.
     */
    @Override
    public void save(CloudLevelData levelData, Path worldDir) throws IOException {
        NbtMapBuilder tag = NbtMap.builder()
                .putInt("CloudburstStorageVersion", CLOUDBURST_STORAGE_VERSION)
                .putInt("StorageVersion", STORAGE_VERSION)
                .putString("LevelName", levelData.getName())
                .putLong("RandomSeed", levelData.getSeed())
                .putInt("SpawnX", levelData.getSpawn().getX())
                .putInt("SpawnY", levelData.getSpawn().getY())
                .putInt("SpawnZ", levelData.getSpawn().getZ())
                .putLong("Time", levelData.getTime())
                .putLong("currentTick", levelData.getCurrentTick())
                .putInt("CloudburstDimension", levelData.getDimension())
                .putString("CloudburstGeneratorOptions", levelData.getGeneratorOptions())
                .putBoolean("CloudburstTimePaused", levelData.isTimePaused())
                .putFloat("rainLevel", levelData.isRaining() ? 1 : 0)
                .putInt("rainTime", levelData.getRainTime())
                .putFloat("lightningLevel", levelData.isThundering() ? 1 : 0)
                .putInt("lightningTime", levelData.getThunderTime());
        // Rules share the compound with the game's keys, under their own names; a value that is
        // not a Boolean is cast to Integer. readGameRules reads them back by the same names.
        levelData.getGameRules().getValues().forEach((rule, value) -> {
            if (value instanceof Boolean bit) {
                tag.putBoolean(rule.getName(), bit);
            } else {
                tag.putInt(rule.getName(), (Integer) value);
            }
        });
        // With no generator the key is left out, and load then keeps the generator of the data it
        // is given.
        if (levelData.getGenerator() != null) {
            tag.putString("CloudburstGenerator", levelData.getGenerator());
        }
        ByteArrayOutputStream payload = new ByteArrayOutputStream();
        try (NBTOutputStream output = NbtUtils.createWriterLE(payload)) {
            output.writeTag(tag.build());
        }
        // Example: a 100-byte payload makes a 108-byte file, with 10 in bytes 0 to 3 and 100 in
        // bytes 4 to 7.
        ByteBuffer file = ByteBuffer.allocate(HEADER_SIZE + payload.size()).order(ByteOrder.LITTLE_ENDIAN);
        file.putInt(STORAGE_VERSION).putInt(payload.size()).put(payload.toByteArray());
        AtomicFiles.write(worldDir.resolve("level.dat"), file.array());
    }

    /**
     * Game rules are stored under their names: a boolean rule as a byte, a number as an int.
     */
    @SuppressWarnings({"unchecked", "rawtypes"})
    private static void readGameRules(NbtMap tag, GameRuleMap rules) {
        // Only rules listed in GameRules are read; a stored rule whose tag type does not match its
        // value type is skipped and keeps its value.
        for (GameRule<?> rule : GameRules.values()) {
            if (rule.getValueType() == Boolean.class && tag.containsKey(rule.getName(), NbtType.BYTE)) {
                rules.set((GameRule) rule, tag.getBoolean(rule.getName()));
            } else if (rule.getValueType() == Integer.class && tag.containsKey(rule.getName(), NbtType.INT)) {
                rules.set((GameRule) rule, tag.getInt(rule.getName()));
            }
        }
    }
}
