package org.dravavex.server.blockentity;

import java.util.ArrayList;
import java.util.List;

import org.checkerframework.checker.nullness.qual.Nullable;
import org.dravavex.api.block.Block;
import org.dravavex.api.block.BlockTags;
import org.dravavex.api.block.LiquidTypes;
import org.dravavex.api.level.Level;
import org.dravavex.math.vector.Vector3i;

/**
 * The frame a conduit found on its last scan: the positions of the frame blocks (prismarine, dark
 * prismarine, prismarine bricks, sea lanterns) around it.
 * <p>
 * The conduit needs water in every other cell of the 3×3×3 cube around it; the frame cells are
 * the three rings of 5×5 around it, one in each of the x/y, y/z and x/z planes, 42 cells in all.
 * With 16 or more frame blocks the conduit is active and reaches 16 blocks for each full 7 of
 * them (16 blocks gives 32, the full frame 96); with the full frame of 42 it also hunts.
 *
 * @param frameBlocks the positions of the frame blocks found; empty when the water is missing
 */
public record ConduitStructure(List<Vector3i> frameBlocks) {

    public static final int FULL_FRAME = 42;
    private static final int MIN_FRAME = 16;
    private static final int BLOCKS_PER_STEP = 7;
    private static final int RANGE_PER_STEP = 16;

    /**
     * The list is copied, so later changes to the caller's list do not reach the structure, and
     * frameBlocks() cannot be changed.
     */
    public ConduitStructure {
        frameBlocks = List.copyOf(frameBlocks);
    }

    /**
     * Scans the loaded blocks around the conduit at the position; an unloaded cell counts as
     * neither water nor frame.
     */
    public static ConduitStructure scan(Level level, Vector3i position) {
        // Any of the 26 cells around the conduit without water ends the scan with an empty frame,
        // so the frame cells are never read.
        for (int x = -1; x <= 1; x++) {
            for (int y = -1; y <= 1; y++) {
                for (int z = -1; z <= 1; z++) {
                    if ((x != 0 || y != 0 || z != 0) && !isWater(level.getLoadedBlock(position.add(x, y, z)))) {
                        return new ConduitStructure(List.of());
                    }
                }
            }
        }
        List<Vector3i> frame = new ArrayList<>();
        // Only the cells passed by isFrameCell are read, each once, so the frame never holds more
        // than FULL_FRAME blocks.
        for (int x = -2; x <= 2; x++) {
            for (int y = -2; y <= 2; y++) {
                for (int z = -2; z <= 2; z++) {
                    if (isFrameCell(x, y, z)) {
                        Block block = level.getLoadedBlock(position.add(x, y, z));
                        if (block != null && block.getState().is(BlockTags.CONDUIT_EFFECT_BLOCK)) {
                            // The block's position is stored, not the offset from the conduit.
                            frame.add(block.getPosition());
                        }
                    }
                }
            }
        }
        return new ConduitStructure(frame);
    }

    /**
     * Whether the offset lies on the outer ring (two away on one axis) of one of the three planes
     * through the conduit (zero on the other axis of that plane).
     */
    static boolean isFrameCell(int x, int y, int z) {
        int ax = Math.abs(x);
        int ay = Math.abs(y);
        int az = Math.abs(z);
        // An axis cell such as (0, 0, 2) passes two of the tests but counts once: 3 rings of 16,
        // less 6 shared cells, gives 42.
        return x == 0 && (ay == 2 || az == 2)
                || y == 0 && (ax == 2 || az == 2)
                || z == 0 && (ax == 2 || ay == 2);
    }

    private static boolean isWater(@Nullable Block block) {
        return block != null && block.getLiquid().getType().isSameFamily(LiquidTypes.WATER);
    }

    public boolean isActive() {
        return frameBlocks.size() >= MIN_FRAME;
    }

    public boolean isHunting() {
        // The frame cannot hold more than FULL_FRAME, so this is true only for the full frame.
        return frameBlocks.size() >= FULL_FRAME;
    }

    /**
     * How far the effect reaches in blocks; 0 while inactive.
     */
    public int range() {
        // Divides before multiplying, so the range grows in steps: 20 blocks give 2 × 16 = 32, and
        // 41 give 5 × 16 = 80.
        return isActive() ? frameBlocks.size() / BLOCKS_PER_STEP * RANGE_PER_STEP : 0;
    }
}
