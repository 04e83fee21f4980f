/*
 * Collects the parts of one chunk, either through the setters or block by block through
 * section(y), which creates each section the first time a y inside it is written. build() then
 * fills every section still missing with an empty one. It takes the given height map, or computes
 * one from the primary-layer blocks when none was set. The setters copy the arrays and lists they
 * receive, and build clones the section array again. A section that section(y) creates after a
 * build therefore never reaches a chunk that was already built.
 */
package org.dravavex.server.level.chunk;

import java.util.Arrays;
import java.util.List;
import java.util.Objects;

import lombok.Getter;

import org.checkerframework.checker.nullness.qual.Nullable;
import org.dravavex.api.block.BlockLayer;
import org.dravavex.api.block.BlockStates;
import org.dravavex.nbt.NbtMap;
import org.dravavex.server.level.CloudLevel;

/**
 * Gathers what a chunk of a level is made of, then builds it. Sections left out are empty, and
 * without a height map one is computed from the blocks.
 */
public class CloudChunkBuilder {

    @Getter
    private final CloudLevel level;
    @Getter
    private final int x;
    @Getter
    private final int z;
    private CloudChunkSection @Nullable [] sections;
    private int @Nullable [] heightMap;
    private ChunkGenerationStatus generationStatus = ChunkGenerationStatus.NEW;
    private List<NbtMap> blockEntities = List.of();
    private List<NbtMap> entities = List.of();
    private NbtMap pendingTicks = NbtMap.EMPTY;

    public CloudChunkBuilder(CloudLevel level, int x, int z) {
        this.level = Objects.requireNonNull(level, "level");
        this.x = x;
        this.z = z;
    }

    /**
     * One entry per section of the level, from the lowest up; null entries are empty sections.
     */
    public void setSections(CloudChunkSection[] sections) {
        // The array must cover the level's full height, with one slot per section, so that
        // CloudChunk can find a section by offset from the lowest y.
        if (sections.length != level.getSectionsCount()) {
            throw new IllegalArgumentException("A chunk of level " + level.getId() + " has " + level.getSectionsCount()
                    + " sections, not " + sections.length);
        }
        this.sections = sections.clone();
    }

    /**
     * The y just above each column's highest block, indexed z then x.
     */
    public void setHeightMap(int[] heightMap) {
        if (heightMap.length != 256) {
            throw new IllegalArgumentException("A height map has 256 entries, not " + heightMap.length);
        }
        this.heightMap = heightMap.clone();
    }

    public void setGenerationStatus(ChunkGenerationStatus generationStatus) {
        this.generationStatus = Objects.requireNonNull(generationStatus, "generationStatus");
    }

    public void setBlockEntities(List<NbtMap> blockEntities) {
        this.blockEntities = List.copyOf(blockEntities);
    }

    public void setEntities(List<NbtMap> entities) {
        this.entities = List.copyOf(entities);
    }

    public void setPendingTicks(NbtMap pendingTicks) {
        this.pendingTicks = Objects.requireNonNull(pendingTicks, "pendingTicks");
    }

    /**
     * The section holding the block y, created empty when there is none yet.
     */
    public CloudChunkSection section(int y) {
        if (sections == null) {
            sections = new CloudChunkSection[level.getSectionsCount()];
        }
        // The arithmetic shift floors negative y. With a lowest section y of -4, block y -1 gives
        // -1 - (-4) = 3, the fourth slot.
        int index = (y >> 4) - level.getMinSectionY();
        if (sections[index] == null) {
            sections[index] = new CloudChunkSection(level.getServer().getBlockRegistry());
        }
        return sections[index];
    }

    public CloudChunk build() {
        // When no section was ever set or touched, every slot starts null and becomes an empty
        // section.
        CloudChunkSection[] complete = sections == null ? new CloudChunkSection[level.getSectionsCount()] : sections.clone();
        for (int index = 0; index < complete.length; index++) {
            if (complete[index] == null) {
                complete[index] = new CloudChunkSection(level.getServer().getBlockRegistry());
            }
        }
        int[] heights = heightMap == null ? computeHeightMap(complete) : heightMap.clone();
        return new CloudChunk(level, x, z, complete, heights, generationStatus,
                blockEntities, entities, pendingTicks);
    }

    private int[] computeHeightMap(CloudChunkSection[] complete) {
        int[] heights = new int[256];
        // A column with no non-air block keeps the level's lowest y, the value CloudChunk expects
        // for an empty column.
        Arrays.fill(heights, level.getMinHeight());
        for (int column = 0; column < 256; column++) {
            int columnX = column & 15;
            // Columns are indexed z then x, so the low four bits of the column index are x.
            int columnZ = column >> 4;
            search:
            for (int index = complete.length - 1; index >= 0; index--) {
                // A section whose first layer is empty is skipped without scanning its sixteen
                // rows.
                if (complete[index].getLayers()[0].isEmpty()) {
                    continue;
                }
                for (int y = 15; y >= 0; y--) {
                    if (complete[index].getBlockState(columnX, y, columnZ, BlockLayer.PRIMARY) != BlockStates.AIR) {
                        // This stores the y just above the block. With a lowest y of -64, a block
                        // in section slot 5 at row 3 gives -64 + 80 + 3 + 1 = 20.
                        heights[column] = level.getMinHeight() + (index << 4) + y + 1;
                        break search;
                    }
                }
            }
        }
        return heights;
    }
}
