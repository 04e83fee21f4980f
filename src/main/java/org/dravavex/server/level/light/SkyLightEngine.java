/*
 * Computes sky light in two ways: initialize walks each column of a 16-by-16 chunk from the top
 * down, dimming light by opacity and occlusion, and returns positions whose light may still need
 * to spread. update then runs a breadth-first relight that recomputes each queued position from
 * its neighbours and queues the neighbours of any position whose light changed. Both go through a
 * LightAccess for reads, writes, height bounds and the registry used in occlusion checks.
 * skyDarkness separately turns time of day and weather into a darkness level.
 */
package org.dravavex.server.level.light;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import lombok.experimental.UtilityClass;

import org.dravavex.api.block.BlockStates;
import org.dravavex.api.level.DayCycle;
import org.dravavex.api.level.Level;
import org.dravavex.api.util.Direction;
import org.dravavex.math.vector.Vector3i;

/**
 * Recalculates sky light along vertical columns and propagates it through
 * transparent blocks.
 */
@UtilityClass
public final class SkyLightEngine {

    // Sky light keyframes over a day, interpolated linearly between neighbours.
    private static final List<SkyLightKeyframe> SKY_LIGHT_CYCLE = List.of(
            new SkyLightKeyframe(133, 15),
            new SkyLightKeyframe(11867, 15),
            new SkyLightKeyframe(13670, 4),
            new SkyLightKeyframe(22330, 4)
    );

    /**
     * Calculates the sky darkness for the given time and weather levels.
     */
    public static int skyDarkness(long time, float rainLevel, float thunderLevel) {
        float light = skyLightLevel(time);
        float rain = Math.clamp(rainLevel, 0, 1);
        // Thunder only counts as far as it rains, so thunder 1 with rain 0.5 weighs 0.5.
        float thunder = Math.clamp(thunderLevel, 0, 1) * rain;
        // Each step pulls light toward 4: at daylight 15 with full rain and no thunder, light
        // becomes 15 − 11 × 0.3125 = 11.5625, so darkness is 3; with full thunder only the second
        // step applies, giving about 9.2 and darkness 5.
        light += (4 - light) * (rain - thunder) * 0.3125f;
        light += (4 - light) * thunder * 0.52734375f;
        return (int) (15 - light);
    }

    public static void update(Level level, Collection<Vector3i> changed) {
        update(new ChunkLightAccess(level, LightAccess.Type.SKY), changed);
    }

    public static List<Vector3i> initialize(LightAccess access, int chunkX, int chunkZ) {
        List<Vector3i> updates = new ArrayList<>();

        for (int x = 0; x < 16; x++) {
            for (int z = 0; z < 16; z++) {
                int light = 15;

                LightAccess.Sample above = new LightAccess.Sample(BlockStates.AIR, BlockStates.AIR, 15);
                for (int y = access.maxHeight() - 1; y >= access.minHeight(); y--) {
                    Vector3i position = Vector3i.from((chunkX << 4) + x, y, (chunkZ << 4) + z);
                    LightAccess.Sample sample = access.read(position);
                    // A null sample ends the column, and lower positions keep their stored light.
                    if (sample == null) {
                        break;
                    }

                    int opacity = sample.opacity();
                    if (LightOcclusion.occludes(access.registry(), above, sample, Direction.DOWN)) {
                        light = 0;
                    } else {
                        // Full light loses only the block's opacity, so 15 stays 15 down through
                        // air. Once dimmed, each block costs at least 1: 15 through opacity 2
                        // gives 13, then air gives 12.
                        light = Math.max(0, light - (light == 15 ? opacity : Math.max(1, opacity)));
                    }

                    above = sample;
                    if (sample.light() != light) {
                        access.write(position, light);
                    }

                    // Dimmed non-opaque blocks and every border column are returned because their
                    // light may spread sideways or into neighbouring chunks, which this downward
                    // pass never does.
                    if ((opacity < 15 && light < 15) || x == 0 || x == 15 || z == 0 || z == 15) {
                        updates.add(position);
                    }
                }
            }
        }

        return updates;
    }

    public static void update(LightAccess access, Collection<Vector3i> changed) {
        ArrayDeque<Vector3i> queue = new ArrayDeque<>();
        Set<Vector3i> pending = new HashSet<>();

        // Seeds each changed position and its neighbours, since a change can alter light on either
        // side of it.
        for (Vector3i position : changed) {
            enqueue(queue, pending, position);
            for (Direction direction : Direction.values()) {
                enqueue(queue, pending, direction.relative(position));
            }
        }

        while (!queue.isEmpty()) {
            Vector3i position = queue.removeFirst();
            // Clearing pending first lets this position be queued again if a neighbour changes
            // later.
            pending.remove(position);

            LightAccess.Sample sample = access.read(position);
            if (sample == null) {
                continue;
            }

            int opacity = sample.opacity();
            int light = 0;

            // Blocks with opacity 15 or more keep light 0.
            if (opacity < 15) {
                for (Direction direction : Direction.values()) {
                    Vector3i neighborPosition = direction.relative(position);
                    LightAccess.Sample neighbor = access.read(neighborPosition);

                    int incoming = neighbor == null ? 0 : neighbor.light();
                    // The position above the top height counts as open air at 15, whatever read
                    // returned, so the top layer gets full sky light.
                    if (direction == Direction.UP && neighborPosition.getY() == access.maxHeight()) {
                        neighbor = new LightAccess.Sample(BlockStates.AIR, BlockStates.AIR, 15);
                        incoming = 15;
                    }

                    // Same rule as in initialize: only full light arriving from above passes with
                    // just the opacity removed.
                    int attenuation = direction == Direction.UP && incoming == 15
                            ? opacity
                            : Math.max(1, opacity);

                    if (neighbor == null || incoming - attenuation <= light) {
                        continue;
                    }

                    if (LightOcclusion.occludes(access.registry(), neighbor, sample, direction.getOpposite())) {
                        continue;
                    }
                    light = incoming - attenuation;
                }
            }

            light = Math.clamp(light, 0, 15);

            // An unchanged value stops propagation here. A changed one queues its neighbours, so
            // changes ripple outward.
            if (sample.light() == light) {
                continue;
            }

            access.write(position, light);
            for (Direction direction : Direction.values()) {
                enqueue(queue, pending, direction.relative(position));
            }
        }
    }

    private static float skyLightLevel(long time) {
        int tick = DayCycle.timeOfDay(time);
        // Ticks before the first keyframe belong to the segment from the last keyframe, so they
        // are moved one day forward.
        if (tick < SKY_LIGHT_CYCLE.getFirst().tick()) {
            tick += DayCycle.DAY_LENGTH;
        }

        for (int i = 0; i < SKY_LIGHT_CYCLE.size(); i++) {
            SkyLightKeyframe start = SKY_LIGHT_CYCLE.get(i);
            SkyLightKeyframe end = SKY_LIGHT_CYCLE.get((i + 1) % SKY_LIGHT_CYCLE.size());
            int endTick = end.tick() + (i == SKY_LIGHT_CYCLE.size() - 1 ? DayCycle.DAY_LENGTH : 0);
            if (tick < endTick) {
                // For tick 12768, progress is 901 / 1803 ≈ 0.5, so light is about 15 − 11 × 0.5 =
                // 9.5.
                float progress = (tick - start.tick()) / (float) (endTick - start.tick());
                return start.light() + (end.light() - start.light()) * progress;
            }
        }

        throw new IllegalStateException("Sky light cycle does not cover tick " + tick);
    }

    /**
     * pending mirrors the queue, so each position sits in it at most once.
     */
    private static void enqueue(ArrayDeque<Vector3i> queue, Set<Vector3i> pending, Vector3i position) {
        if (pending.add(position)) {
            queue.addLast(position);
        }
    }

    private record SkyLightKeyframe(int tick, float light) {
    }
}
