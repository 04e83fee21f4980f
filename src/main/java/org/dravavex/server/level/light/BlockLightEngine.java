/*
 * Computes emitted block light through a LightAccess. initialize resets one chunk's stored light
 * to each block's emission and returns seed positions. update then floods outward breadth-first
 * from changed positions, setting each cell to the higher of its emission and a neighbour's light
 * minus attenuation. It re-queues the neighbours of every cell it rewrites until no value changes.
 * The Level overload runs update over a BLOCK-type ChunkLightAccess.
 */
package org.dravavex.server.level.light;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import lombok.experimental.UtilityClass;

import org.dravavex.api.level.Level;
import org.dravavex.math.vector.Vector3i;

@UtilityClass
public class BlockLightEngine {
    public void update(Level level, Collection<Vector3i> changed) {
        update(new ChunkLightAccess(level, LightAccess.Type.BLOCK), changed);
    }

    public List<Vector3i> initialize(LightAccess access, int chunkX, int chunkZ) {
        var updates = new ArrayList<Vector3i>();
        for (int x = 0; x < 16; x++) {
            for (int z = 0; z < 16; z++) {
                for (int y = access.minHeight(); y < access.maxHeight(); y++) {
                    Vector3i position = Vector3i.from((chunkX << 4) + x, y, (chunkZ << 4) + z);
                    LightAccess.Sample sample = access.read(position);
                    if (sample == null) {
                        continue;
                    }

                    int emission = sample.emission();
                    if (sample.light() != emission) {
                        access.write(position, emission);
                        updates.add(position);
                    } else if (emission > 0 || x == 0 || x == 15 || z == 0 || z == 15) {
                        updates.add(position);
                    }
                }
            }
        }

        return updates;
    }

    public void update(LightAccess access, Collection<Vector3i> changed) {
        var queue = new ArrayDeque<Vector3i>();
        var pending = new HashSet<Vector3i>();
        // Neighbours are seeded too, since a change can raise or lower the light they take from
        // this position.
        for (Vector3i position : changed) {
            enqueue(queue, pending, position);
            for (org.dravavex.api.util.Direction direction : org.dravavex.api.util.Direction.values()) {
                enqueue(queue, pending, direction.relative(position));
            }
        }

        while (!queue.isEmpty()) {
            Vector3i position = queue.removeFirst();
            pending.remove(position);
            LightAccess.Sample sample = access.read(position);
            if (sample == null) {
                continue;
            }

            int light = sample.emission();
            // Attenuation is at least 1, so a neighbour at 12 gives 11 through opacity 0 or 1 and
            // 9 through opacity 3; with emission or attenuation at 15 no neighbour can raise the
            // value.
            int attenuation = Math.max(1, sample.opacity());
            if (light < 15 && attenuation < 15) {
                for (org.dravavex.api.util.Direction direction : org.dravavex.api.util.Direction.values()) {
                    LightAccess.Sample neighbor = access.read(direction.relative(position));
                    // A neighbour counts only when the shapes on both sides of the shared face
                    // leave an opening; direction.getOpposite() is the direction from the
                    // neighbour toward this cell.
                    if (neighbor != null && neighbor.light() - attenuation > light && (!LightOcclusion.occludes(access.registry(), neighbor, sample, direction.getOpposite()))) {
                        light = Math.max(light, neighbor.light() - attenuation);
                    }
                }
            }

            light = Math.clamp(light, 0, 15);
            // An unchanged value stops the spread here, which is what lets the loop end.
            if (sample.light() == light) {
                continue;
            }

            access.write(position, light);
            for (org.dravavex.api.util.Direction direction : org.dravavex.api.util.Direction.values()) {
                enqueue(queue, pending, direction.relative(position));
            }
        }
    }

    private void enqueue(ArrayDeque<Vector3i> queue, Set<Vector3i> pending, Vector3i position) {
        if (pending.add(position)) {
            queue.addLast(position);
        }
    }
}
