/*
 * Tries up to 16 random spots around the player, takes each down to the first solid ground below
 * it, and moves the player there when its bounding box, shifted to that spot, meets no block
 * shape, liquid or unloaded block. teleport picks and checks the spots, and fits scans every block
 * cell the shifted box covers.
 */
package org.dravavex.server.item.component;

import java.util.concurrent.ThreadLocalRandom;
import java.util.random.RandomGenerator;

import lombok.experimental.UtilityClass;

import org.dravavex.api.block.Block;
import org.dravavex.api.util.BoundingBox;
import org.dravavex.api.util.CollisionContext;
import org.dravavex.api.util.VoxelShape;
import org.dravavex.math.vector.Vector3f;
import org.dravavex.math.vector.Vector3i;
import org.dravavex.server.level.CloudLevel;
import org.dravavex.server.player.CloudPlayer;

/**
 * The teleport of eating a chorus fruit: up to 16 tries at a random spot within 8 blocks each way,
 * taken down to the ground below it, where the player goes if it fits there out of any liquid.
 */
@UtilityClass
public final class ChorusFruitTeleport {

    private static final int ATTEMPTS = 16;
    private static final int RANGE = 8;

    /**
     * @return whether the player was moved
     */
    public static boolean teleport(CloudPlayer player) {
        CloudLevel level = player.getLevel();
        RandomGenerator random = ThreadLocalRandom.current();
        Vector3f from = player.getPosition();
        CollisionContext context = CollisionContext.of(player);
        for (int attempt = 0; attempt < ATTEMPTS; attempt++) {
            int x = (int) Math.floor(from.getX() + random.nextDouble(-RANGE, RANGE));
            int z = (int) Math.floor(from.getZ() + random.nextDouble(-RANGE, RANGE));
            // The height offset runs from -8 to 8 inclusive, and the result is clamped so the
            // search starts one block above the minimum and two below the top; for example, y 318
            // plus 5 gives 323, which is clamped to 318.
            int y = Math.clamp((long) Math.floor(from.getY()) + random.nextInt(-RANGE, RANGE + 1),
                    level.getMinHeight() + 1, level.getMaxHeight() - 2);
            VoxelShape ground = null;
            // Stepping down stops at the first block below with a collision shape. An unloaded
            // block below leaves ground null, and running out of height leaves it empty, so in
            // either case the attempt is skipped.
            for (; y > level.getMinHeight(); y--) {
                Block below = level.getLoadedBlock(Vector3i.from(x, y - 1, z));
                if (below == null || !(ground = below.getCollisionShape(context)).isEmpty()) {
                    break;
                }
            }
            if (ground == null || ground.isEmpty()) {
                continue;
            }
            // The target is centred in the column and stands on top of the ground shape; for
            // example, a block below at y 63 whose shape tops out at 0.5 gives a height of 63.5.
            Vector3f target = Vector3f.from(x + 0.5f, y - 1 + ground.bounds().getMaxY(), z + 0.5f);
            BoundingBox box = player.getBoundingBox().move(target.getX() - from.getX(), target.getY() - from.getY(),
                    target.getZ() - from.getZ());
            if (fits(level, context, box)) {
                player.setPosition(target);
                player.resetFallDistance();
                return true;
            }
        }
        return false;
    }

    private static boolean fits(CloudLevel level, CollisionContext context, BoundingBox box) {
        for (int x = (int) Math.floor(box.getMinX()); x <= (int) Math.floor(box.getMaxX()); x++) {
            for (int y = (int) Math.floor(box.getMinY()); y <= (int) Math.floor(box.getMaxY()); y++) {
                for (int z = (int) Math.floor(box.getMinZ()); z <= (int) Math.floor(box.getMaxZ()); z++) {
                    Block block = level.getLoadedBlock(Vector3i.from(x, y, z));
                    if (block == null || !block.getLiquid().isEmpty()
                            || block.getCollisionShape(context).overlaps(box.move(-x, -y, -z))) {
                        return false;
                    }
                }
            }
        }
        return true;
    }
}
