/*
 * Lights a CloudLevel's chunks. initialize computes seed positions for a chunk while holding its
 * write lock, and computes sky light only in dimension 0. It propagates the seeds across the level
 * after the lock is released. updateBoundary re-propagates over a chunk's outer ring of columns.
 */
package org.dravavex.server.level.light;

import java.util.ArrayList;
import java.util.List;

import lombok.experimental.UtilityClass;

import org.dravavex.math.vector.Vector3i;
import org.dravavex.server.level.CloudLevel;
import org.dravavex.server.level.chunk.CloudChunk;
import org.dravavex.server.level.chunk.LockedChunk;

@UtilityClass
public class LevelLightEngine {
    public void initialize(CloudLevel level, CloudChunk chunk) {
        List<Vector3i> blockUpdates;
        // Starts empty so the sky update is skipped outside dimension 0.
        List<Vector3i> skyUpdates = List.of();
        try (LockedChunk locked = chunk.lockForWrite()) {
            blockUpdates = BlockLightEngine.initialize(new ChunkLightAccess(level, LightAccess.Type.BLOCK, locked), chunk.getX(), chunk.getZ());
            if (level.getDimension() == 0) {
                skyUpdates = SkyLightEngine.initialize(new ChunkLightAccess(level, LightAccess.Type.SKY, locked), chunk.getX(), chunk.getZ());
            }
        }

        // Propagation runs through plain level access rather than the locked handle.
        BlockLightEngine.update(level, blockUpdates);
        if (!skyUpdates.isEmpty()) {
            SkyLightEngine.update(level, skyUpdates);
        }
    }

    public void updateBoundary(CloudLevel level, int chunkX, int chunkZ) {
        List<Vector3i> boundary = boundary(chunkX, chunkZ, level.getMinHeight(), level.getMaxHeight());
        BlockLightEngine.update(level, boundary);
        if (level.getDimension() == 0) {
            SkyLightEngine.update(level, boundary);
        }
    }

    private List<Vector3i> boundary(int chunkX, int chunkZ, int minHeight, int maxHeight) {
        // Each layer adds 60 positions: both full 16-cell rows along z and the 14 inner cells of
        // each x edge, with corners excluded to avoid duplicates; a 0 to 256 height range gives
        // 15360.
        var positions = new ArrayList<Vector3i>((maxHeight - minHeight) * 60);
        int minX = chunkX << 4;
        int minZ = chunkZ << 4;
        for (int y = minHeight; y < maxHeight; y++) {
            for (int offset = 0; offset < 16; offset++) {
                positions.add(Vector3i.from(minX + offset, y, minZ));
                positions.add(Vector3i.from(minX + offset, y, minZ + 15));
                if (offset > 0 && offset < 15) {
                    positions.add(Vector3i.from(minX, y, minZ + offset));
                    positions.add(Vector3i.from(minX + 15, y, minZ + offset));
                }
            }
        }

        return positions;
    }
}
