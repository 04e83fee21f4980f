/*
 * Holds the blocks, light and biomes of one 16x16x16 cube of cells. Each accessor packs local x,
 * y, z into one index with blockIndex, then reads or writes at that index in the chosen block
 * layer, a nibble light array or the biome storage.
 */
package org.dravavex.server.level.chunk;

import java.util.Objects;

import org.dravavex.api.block.BlockLayer;
import org.dravavex.api.block.BlockState;
import org.dravavex.api.registry.BlockRegistry;
import org.dravavex.server.utils.NibbleArray;

/**
 * A 16x16x16 part of a chunk: two block layers, the biomes and the block and sky light. Cells are
 * indexed x, then z, then y ({@link #blockIndex}).
 */
public class CloudChunkSection {

    public static final int LAYERS = 2;
    /**
     * 4096 cells; each light array is SIZE / 2 = 2048 bytes because every byte packs two 4-bit
     * values.
     */
    private static final int SIZE = 16 * 16 * 16;

    private final BlockStorage[] layers;
    private final NibbleArray blockLight;
    private final NibbleArray skyLight;
    /**
     * Biome id 0 everywhere until setBiomeStorage replaces the storage.
     */
    private BiomeStorage biomes = new BiomeStorage(0);

    public CloudChunkSection(BlockRegistry registry) {
        this(registry, new BlockStorage[]{new BlockStorage(), new BlockStorage()});
    }

    public CloudChunkSection(BlockRegistry registry, BlockStorage[] layers) {
        this(registry, layers, new byte[SIZE / 2], new byte[SIZE / 2]);
    }

    public CloudChunkSection(BlockRegistry registry, BlockStorage[] layers, byte[] blockLight, byte[] skyLight) {
        // The lengths are checked before the registry, so bad arrays throw
        // IllegalArgumentException even when the registry is null.
        if (layers.length != LAYERS || blockLight.length != SIZE / 2 || skyLight.length != SIZE / 2) {
            throw new IllegalArgumentException("A section needs " + LAYERS + " layers and light arrays of " + SIZE / 2 + " bytes");
        }
        Objects.requireNonNull(registry, "registry");
        this.layers = layers;
        this.blockLight = new NibbleArray(blockLight);
        this.skyLight = new NibbleArray(skyLight);
    }

    /**
     * Each coordinate must lie in 0..15: x=1, y=2, z=3 gives 256 + 48 + 2 = 306, while 16 or more
     * spills into the bits of the next field.
     */
    public static int blockIndex(int x, int y, int z) {
        return x << 8 | z << 4 | y;
    }

    public BlockState getBlockState(int x, int y, int z, BlockLayer layer) {
        // BlockLayerStorage.index picks the array slot for the layer.
        return layers[BlockLayerStorage.index(layer)].getBlock(blockIndex(x, y, z));
    }

    public void setBlockState(int x, int y, int z, BlockLayer layer, BlockState state) {
        layers[BlockLayerStorage.index(layer)].setBlock(blockIndex(x, y, z), state);
    }

    public int getBlockLight(int x, int y, int z) {
        return blockLight.get(blockIndex(x, y, z));
    }

    public void setBlockLight(int x, int y, int z, int light) {
        blockLight.set(blockIndex(x, y, z), light);
    }

    public int getSkyLight(int x, int y, int z) {
        return skyLight.get(blockIndex(x, y, z));
    }

    public void setSkyLight(int x, int y, int z, int light) {
        skyLight.set(blockIndex(x, y, z), light);
    }

    /**
     * Sets the biome of every cell of the column.
     */
    public void fillColumnBiome(int x, int z, int biomeId) {
        for (int y = 0; y < 16; y++) {
            biomes.setBiome(blockIndex(x, y, z), biomeId);
        }
    }

    public BiomeStorage getBiomeStorage() {
        return biomes;
    }

    public void setBiomeStorage(BiomeStorage biomes) {
        this.biomes = Objects.requireNonNull(biomes, "biomes");
    }

    /**
     * Returns the section's own array, so writes through it change this section.
     */
    public BlockStorage[] getLayers() {
        return layers;
    }

    /**
     * Only the block layers count; light and biomes are not looked at.
     */
    public boolean isEmpty() {
        for (BlockStorage layer : layers) {
            if (!layer.isEmpty()) {
                return false;
            }
        }
        return true;
    }
}
