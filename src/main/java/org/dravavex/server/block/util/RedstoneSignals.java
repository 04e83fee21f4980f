/*
 * Computes the strongest redstone signal reaching a block from its neighbours. It counts each
 * neighbour's own output toward the receiver, and also direct signals fed into any neighbour that
 * conducts redstone. The three public methods share one private scan; getExternalSignal skips
 * redstone wire as a source.
 */
package org.dravavex.server.block.util;

import lombok.experimental.UtilityClass;

import org.dravavex.api.block.Block;
import org.dravavex.api.block.BlockComponents;
import org.dravavex.api.block.BlockTypes;
import org.dravavex.api.util.Direction;

/**
 * Shared neighbour-scan helpers for redstone components.
 */
@UtilityClass
public class RedstoneSignals {

    public boolean hasNeighborSignal(Block receiver) {
        return getNeighborSignal(receiver, false) > 0;
    }

    public int getNeighborSignal(Block receiver) {
        return getNeighborSignal(receiver, false);
    }

    public int getExternalSignal(Block receiver) {
        return getNeighborSignal(receiver, true);
    }

    /**
     * With ignoreWire set, wire is skipped both as a direct neighbour and as a source behind a
     * conductor.
     */
    private int getNeighborSignal(Block receiver, boolean ignoreWire) {
        int power = 0;

        for (Direction face : Direction.values()) {
            // Unloaded neighbours come back null and add nothing to the result.
            Block neighbour = receiver.getLevel().getLoadedBlock(face.relative(receiver.getPosition()));
            if (neighbour == null) {
                continue;
            }

            // Signal provided by the neighbour
            if (ignoreWire && neighbour.getState().getType() == BlockTypes.REDSTONE_WIRE) {
                // Do nothing
            } else {
                // face.getOpposite() is the neighbour's side that faces the receiver.
                power = Math.max(power, neighbour.requireComponent(BlockComponents.GET_REDSTONE_SIGNAL).execute(neighbour, face.getOpposite()));
            }

            // Direct signal from beyond the conductor neighbour
            if (neighbour.requireComponent(BlockComponents.CONDUCTS_REDSTONE).execute(neighbour.getState())) {
                // This inner scan also visits the receiver itself, since it is one of the
                // conductor's neighbours.
                for (Direction conductorFace : Direction.values()) {
                    Block source = neighbour.getLevel().getLoadedBlock(conductorFace.relative(neighbour.getPosition()));
                    if (source == null) {
                        continue;
                    }

                    if (ignoreWire && source.getState().getType() == BlockTypes.REDSTONE_WIRE) {
                        continue;
                    }

                    power = Math.max(power, source.requireComponent(BlockComponents.GET_DIRECT_REDSTONE_SIGNAL)
                            .execute(source, conductorFace.getOpposite()));
                }
            }

            // Signal strength tops out at 15, so no later direction can raise it and the scan
            // stops early.
            if (power >= 15) {
                return 15;
            }
        }

        return power;
    }
}
