/*
 * Checks and normalizes entity and block entity NBT read during import before it is placed in a
 * chunk. Entities pass through the caller's converter, then vector normalization, then position
 * and rotation checks, then identifier resolution. Block entities pass through the converter and
 * must have an id and integer coordinates inside the destination chunk and height. Any failure
 * throws IllegalArgumentException, which stops the whole list from converting. chunkPosition turns
 * an entity's Pos into the chunk it belongs to.
 */
package org.dravavex.server.level.provider.migration;

import java.util.ArrayList;
import java.util.List;
import java.util.function.UnaryOperator;

import lombok.experimental.UtilityClass;

import org.dravavex.api.util.Identifier;
import org.dravavex.math.vector.Vector2i;
import org.dravavex.nbt.NbtMap;
import org.dravavex.nbt.NbtMapBuilder;
import org.dravavex.nbt.NbtType;
import org.dravavex.server.level.chunk.CloudChunkBuilder;
import org.dravavex.server.registry.CloudEntityRegistry;

@UtilityClass
public class ImportedEntityData {

    /**
     * The order matters: the converter runs first, so that normalization and the checks see
     * converted NBT.
     */
    public static List<NbtMap> entities(List<NbtMap> rawEntities, UnaryOperator<NbtMap> converter) {
        return rawEntities.stream()
                .map(converter)
                .map(ImportedEntityData::normalizeVectors)
                .map(entity -> {
                    // normalizeVectors skips keys that are absent, so the sizes are checked here.
                    // This makes Pos with 3 values and Rotation with 2 values required.
                    List<Float> position = entity.getList("Pos", NbtType.FLOAT);
                    List<Float> rotation = entity.getList("Rotation", NbtType.FLOAT);
                    if (position.size() != 3 || rotation.size() != 2
                            || position.stream().anyMatch(value -> !Float.isFinite(value))
                            || rotation.stream().anyMatch(value -> !Float.isFinite(value))) {
                        throw new IllegalArgumentException("Invalid imported entity position or rotation: " + entity);
                    }
                    // The "identifier" key is used first, with "id" as the fallback. A value with
                    // a colon, such as minecraft:zombie, is parsed directly. A bare name is looked
                    // up in the entity registry, and a null lookup result means the entity cannot
                    // be mapped.
                    String namespaceId = entity.getString("identifier", entity.getString("id"));
                    Identifier identifier = namespaceId.contains(":") ? Identifier.parse(namespaceId) :
                            CloudEntityRegistry.get().getIdentifier(namespaceId);
                    if (identifier == null) {
                        throw new IllegalArgumentException("Unmapped imported entity: " + namespaceId);
                    }
                    // The resolved identifier is written back, so downstream code always finds a
                    // namespaced value under "identifier".
                    return entity.toBuilder().putString("identifier", identifier.toString()).build();
                })
                .toList();
    }

    /**
     * The chunk is found by flooring and then shifting right by four. For example, x=-0.5 floors
     * to -1, which gives chunk -1, and x=31.9 floors to 31, which gives chunk 1.
     */
    public static Vector2i chunkPosition(NbtMap entity) {
        List<Float> position = entity.getList("Pos", NbtType.FLOAT);
        if (position.size() != 3) {
            throw new IllegalArgumentException("Invalid imported entity position");
        }
        double x = position.get(0);
        double z = position.get(2);
        // X and Z must lie in [-2^31, 2^31) so that the floored value fits an int exactly. Y only
        // has to be finite.
        if (!Float.isFinite(position.get(1)) || !Double.isFinite(x) || !Double.isFinite(z)
                || x < Integer.MIN_VALUE || x >= 2147483648.0 || z < Integer.MIN_VALUE || z >= 2147483648.0) {
            throw new IllegalArgumentException("Imported entity position is outside the supported coordinate range");
        }
        int blockX = (int) Math.floor(x);
        int blockZ = (int) Math.floor(z);
        return Vector2i.from(blockX >> 4, blockZ >> 4);
    }

    /**
     * peek only validates, so the returned list holds the converted maps unchanged.
     */
    public static List<NbtMap> blockEntities(CloudChunkBuilder builder, List<NbtMap> rawBlockEntities,
                                             UnaryOperator<NbtMap> converter) {
        return rawBlockEntities.stream()
                .map(converter)
                .peek(blockEntity -> {
                    // The check needs a non-blank id and INT-typed x, y and z; other numeric types
                    // fail.
                    if (blockEntity.getString("id").isBlank() || !blockEntity.containsKey("x", NbtType.INT)
                            || !blockEntity.containsKey("y", NbtType.INT) || !blockEntity.containsKey("z", NbtType.INT)) {
                        throw new IllegalArgumentException("Imported block entity has no ID or valid position: " + blockEntity);
                    }
                    validateBlockEntityPosition(builder, blockEntity.getInt("x"), blockEntity.getInt("y"), blockEntity.getInt("z"));
                })
                .toList();
    }

    /**
     * Accepts any numeric list elements and rewrites them as a float list. Rotation must have 2
     * values, and Pos and Motion must have 3. A double too large for a float becomes infinite and
     * is rejected.
     */
    private static NbtMap normalizeVectors(NbtMap entity) {
        NbtMapBuilder builder = entity.toBuilder();
        for (String key : List.of("Pos", "Motion", "Rotation")) {
            if (!entity.containsKey(key)) {
                continue;
            }
            int length = key.equals("Rotation") ? 2 : 3;
            if (!(entity.get(key) instanceof List<?> values) || values.size() != length) {
                throw new IllegalArgumentException("Invalid imported entity vector: " + key);
            }
            List<Float> vector = new ArrayList<>(length);
            for (Object value : values) {
                if (!(value instanceof Number number) || !Float.isFinite(number.floatValue())) {
                    throw new IllegalArgumentException("Invalid imported entity coordinate: " + key);
                }
                vector.add(number.floatValue());
            }
            builder.putList(key, NbtType.FLOAT, vector);
        }
        return builder.build();
    }

    /**
     * The block X and Z, shifted by four, must equal the builder's chunk. For example, x=-1
     * belongs to chunk -1. Y must lie in [minHeight, maxHeight).
     */
    private static void validateBlockEntityPosition(CloudChunkBuilder builder, int x, int y, int z) {
        if ((x >> 4) != builder.getX() || (z >> 4) != builder.getZ()
                || y < builder.getLevel().getMinHeight() || y >= builder.getLevel().getMaxHeight()) {
            throw new IllegalArgumentException("Imported block entity is outside its destination chunk: " + x + "," + y + "," + z);
        }
    }
}
