package org.dravavex.server.level.generator;

import org.dravavex.api.block.BlockLayer;
import org.dravavex.api.block.BlockState;
import org.dravavex.api.block.BlockTypes;
import org.dravavex.server.level.chunk.BiomeStorage;
import org.dravavex.server.level.chunk.ChunkGenerationStatus;
import org.dravavex.server.level.chunk.CloudChunkBuilder;
import org.dravavex.server.level.chunk.CloudChunkSection;

/**
 * Stands in for the terrain generator: whatever generator a level names, every chunk that storage
 * doesn't hold gets the same flat layers. Bedrock lies at the level's lowest y, stone up to y 59,
 * dirt up to 62 and a grass block on top at y 63, in the plains biome.
 */
public final class FlatGenerator {

    public static final FlatGenerator INSTANCE = new FlatGenerator();
    /**
     * The y of the grass blocks.
     */
    public static final int SURFACE_Y = 63;
    private static final int PLAINS = 1;

    private FlatGenerator() {
    }

    /**
     * Fills the chunk and marks it finished; a level must reach above the surface.
     */
    public void generate(CloudChunkBuilder chunk) {
        int minY = chunk.getLevel().getMinHeight();
        for (int y = minY; y <= SURFACE_Y; y++) {
            // With minY 0: bedrock at 0, stone 1 to 59, dirt 60 to 62, grass at 63.
            BlockState state = (y == minY ? BlockTypes.BEDROCK : y < SURFACE_Y - 3 ? BlockTypes.STONE
                    : y < SURFACE_Y ? BlockTypes.DIRT : BlockTypes.GRASS_BLOCK).getDefaultState();
            CloudChunkSection section = chunk.section(y);
            for (int x = 0; x < 16; x++) {
                for (int z = 0; z < 16; z++) {
                    // y & 15 is the row within the section, also for negative y: -1 & 15 is 15.
                    section.setBlockState(x, y & 15, z, BlockLayer.PRIMARY, state);
                }
            }
        }
        // One y per section, from the lowest to the top, so sections above the surface get plains
        // too.
        for (int y = minY; y < chunk.getLevel().getMaxHeight(); y += 16) {
            chunk.section(y).setBiomeStorage(new BiomeStorage(PLAINS));
        }
        // Marked finished only after every block and biome is set.
        chunk.setGenerationStatus(ChunkGenerationStatus.FINISHED);
    }
}
