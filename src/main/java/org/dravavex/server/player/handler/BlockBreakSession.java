/*
 * Immutable state of one block being broken: position, state being broken, face hit and
 * accumulated progress. advance returns a copy with added progress, and continueAfterBreak starts
 * a new session at zero progress when a different block remains.
 */
package org.dravavex.server.player.handler;

import org.checkerframework.checker.nullness.qual.Nullable;
import org.dravavex.api.block.BlockState;
import org.dravavex.api.block.BlockStates;
import org.dravavex.api.util.Direction;
import org.dravavex.math.vector.Vector3i;

public record BlockBreakSession(
        Vector3i position,
        BlockState state,
        Direction face,
        double progress
) {
    public boolean matches(Vector3i position) {
        return this.position.equals(position);
    }

    public BlockBreakSession advance(Direction face, double progress) {
        return new BlockBreakSession(this.position, this.state, face, this.progress + progress);
    }

    /**
     * Returns null when the position turns to air or a liquid, or still holds the same state.
     */
    public @Nullable BlockBreakSession continueAfterBreak(BlockState remaining) {
        if (remaining == BlockStates.AIR || remaining.getType().isLiquid() || remaining.equals(this.state)) {
            return null;
        }
        return new BlockBreakSession(this.position, remaining, this.face, 0);
    }
}
