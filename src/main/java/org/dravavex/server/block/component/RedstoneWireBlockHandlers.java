/*
 * Implements redstone wire behaviour as block component handlers for placement, survival,
 * neighbour and redstone updates, signal output and player use. Most events funnel into update,
 * which re-reads the block, breaks it when its support is gone, recomputes connections toward the
 * changed side and the signal strength, then writes the new state. The connection shape comes from
 * resolveConnections, which asks connectingSide about each horizontal neighbour and then stretches
 * a lone or missing connection into a line. Every state change is spread with notifyNeighbors so
 * adjacent wires and components re-evaluate.
 */
package org.dravavex.server.block.component;

import lombok.experimental.UtilityClass;

import org.checkerframework.checker.nullness.qual.Nullable;
import org.dravavex.api.block.Block;
import org.dravavex.api.block.BlockComponents;
import org.dravavex.api.block.BlockState;
import org.dravavex.api.block.BlockTags;
import org.dravavex.api.block.BlockTraits;
import org.dravavex.api.block.BlockTypes;
import org.dravavex.api.block.component.ComplexBlockHandler;
import org.dravavex.api.block.component.NeighborBlockHandler;
import org.dravavex.api.block.component.PlacementStateHandler;
import org.dravavex.api.block.component.RedstoneSignalHandler;
import org.dravavex.api.block.component.SurviveBlockHandler;
import org.dravavex.api.block.component.UseBlockHandler;
import org.dravavex.api.block.trait.EnumBlockTrait;
import org.dravavex.api.item.ItemStack;
import org.dravavex.api.level.Level;
import org.dravavex.api.player.Ability;
import org.dravavex.api.util.Direction;
import org.dravavex.api.util.data.RedstoneSide;
import org.dravavex.math.vector.Vector3i;
import org.dravavex.server.block.util.BlockSupport;
import org.dravavex.server.block.util.RedstoneSignals;

@UtilityClass
public final class RedstoneWireBlockHandlers {
    /**
     * Starting from four SIDE connections makes the input not a dot, so resolveConnections skips
     * its dot-preserving exit and a fresh wire is always extended into a line or a cross.
     */
    public static final PlacementStateHandler RESOLVE_PLACEMENT_STATE = (state, block, player, face, clickPosition) -> {
        state = withAllConnections(state, RedstoneSide.SIDE);
        return resolveConnections(block.getLevel(), block.getPosition(), state);
    };

    /**
     * The wire survives only on a hopper or on a block whose top face is sturdy.
     */
    public static final SurviveBlockHandler CAN_SURVIVE = block -> canSurviveOn(block.getLevel(), Direction.DOWN.relative(block.getPosition()));

    /**
     * directionTo returns null for a non-adjacent neighbour, in which case update keeps the
     * connections and only recomputes the signal.
     */
    public static final NeighborBlockHandler ON_NEIGHBOUR_CHANGED = (block, neighbor) -> update(block, directionTo(block.getPosition(), neighbor.getPosition()));

    public static final ComplexBlockHandler ON_REDSTONE_UPDATE = block -> update(block, null);

    /**
     * Neighbours are notified after the update so that adjacent wires recompute their own
     * connections to the new wire.
     */
    public static final ComplexBlockHandler ON_ADDED = block -> {
        update(block, null);
        notifyNeighbors(block.getLevel(), block.getPosition());
    };

    public static final ComplexBlockHandler ON_REMOVE = block -> notifyNeighbors(block.getLevel(), block.getPosition());

    /**
     * Up always gets 0 and down gets the full signal. A horizontal face gets the signal only if
     * the wire, re-resolved against its current neighbours, connects that way. A stored dot that
     * still resolves to a dot therefore powers no horizontal face.
     */
    public static final RedstoneSignalHandler GET_REDSTONE_SIGNAL = (block, face) -> {
        if (face == Direction.UP) {
            return 0;
        }

        int signal = block.getState().ensureTrait(BlockTraits.REDSTONE_SIGNAL);
        if (signal == 0 || face == Direction.DOWN) {
            return signal;
        }

        BlockState state = resolveConnections(block.getLevel(), block.getPosition(), block.getState());
        return isConnected(state, face) ? signal : 0;
    };

    /**
     * Direct (strong) signal is the same value as the weak signal on every face.
     */
    public static final RedstoneSignalHandler GET_DIRECT_REDSTONE_SIGNAL = GET_REDSTONE_SIGNAL;

    /**
     * Toggles a wire between a dot and a cross for players with the build ability. A cross is
     * cleared to NONE and re-resolved, staying a dot only if no neighbour connects. A dot is set
     * to SIDE and re-resolved, so it extends.
     */
    public static final UseBlockHandler USE = (block, player, direction, item) -> {
        if (!player.getAbilities().get(Ability.BUILD)) {
            return false;
        }

        Block current = block.refresh();
        BlockState state = current.getState();
        if (state.getType() != BlockTypes.REDSTONE_WIRE || !(isCross(state) || isDot(state))) {
            return false;
        }

        state = withAllConnections(state, isCross(state) ? RedstoneSide.NONE : RedstoneSide.SIDE);
        state = resolveConnections(current.getLevel(), current.getPosition(), state);

        // The comparison is by reference. A cross whose four neighbours all connect resolves back
        // to a cross, and nothing is written in that case.
        if (state == current.getState()) {
            return false;
        }

        current.getLevel().setBlockState(current.getPosition(), state, false, false);
        notifyNeighbors(current.getLevel(), current.getPosition());
        return true;
    };

    /**
     * Recomputes all four horizontal connections from the level and keeps a dot as a dot when no
     * neighbour connects. The space above the wire is checked once, because a conducting block
     * there stops any connection climbing upward.
     */
    public static BlockState resolveConnections(Level level, Vector3i position, BlockState state) {
        boolean isDot = isDot(state);
        BlockState newState = withAllConnections(state, RedstoneSide.NONE);
        boolean canHaveSideUp = !conducts(level, Direction.UP.relative(position));

        for (Direction direction : Direction.Plane.HORIZONTAL) {
            newState = newState.withTrait(connectionTrait(direction), connectingSide(level, position, direction, canHaveSideUp));
        }

        if (isDot && isDot(newState)) {
            return newState;
        }

        // Extend a lone or missing connection into a straight line or a cross
        boolean northSouthEmpty = !isConnected(newState, Direction.NORTH) && !isConnected(newState, Direction.SOUTH);
        boolean eastWestEmpty = !isConnected(newState, Direction.EAST) && !isConnected(newState, Direction.WEST);
        for (Direction direction : Direction.Plane.HORIZONTAL) {
            // For an east or west side, the north–south axis must be empty, and vice versa. With
            // only NORTH connected, SOUTH is added and EAST and WEST stay off, giving a
            // north–south line. With nothing connected, all four are set, giving a cross.
            boolean isAxisEmpty = direction.getAxis() == Direction.Axis.X ? northSouthEmpty : eastWestEmpty;
            if (!isConnected(newState, direction) && isAxisEmpty) {
                newState = newState.withTrait(connectionTrait(direction), RedstoneSide.SIDE);
            }
        }

        return newState;
    }

    /**
     * Takes the strongest external signal, returning early at the maximum of 15. Otherwise it
     * reads wire power from each horizontal neighbour. It also reads above a conducting neighbour,
     * unless a conducting block sits above this wire, or below a non-conducting one. The best wire
     * input loses 1. Example: external 4 and wire inputs 9 and 12 give max(4, 11) = 11. Wire input
     * 0 is clamped to 0 rather than -1.
     */
    public static int calculateTargetStrength(Block block) {
        int strength = RedstoneSignals.getExternalSignal(block);
        if (strength == 15) {
            return strength;
        }

        Level level = block.getLevel();
        Vector3i position = block.getPosition();
        boolean canHaveSideUp = !conducts(level, Direction.UP.relative(position));
        int received = 0;
        for (Direction direction : Direction.Plane.HORIZONTAL) {
            Vector3i neighborPosition = direction.relative(position);
            received = Math.max(received, wirePower(level, neighborPosition));
            if (conducts(level, neighborPosition)) {
                if (canHaveSideUp) {
                    received = Math.max(received, wirePower(level, Direction.UP.relative(neighborPosition)));
                }
            } else {
                received = Math.max(received, wirePower(level, Direction.DOWN.relative(neighborPosition)));
            }
        }

        return Math.max(strength, Math.max(0, received - 1));
    }

    /**
     * Only the four horizontal directions map to a connection trait. UP, DOWN or any other value
     * throws.
     */
    public static EnumBlockTrait<RedstoneSide> connectionTrait(Direction direction) {
        return switch (direction) {
            case NORTH -> BlockTraits.REDSTONE_NORTH;
            case EAST -> BlockTraits.REDSTONE_EAST;
            case SOUTH -> BlockTraits.REDSTONE_SOUTH;
            case WEST -> BlockTraits.REDSTONE_WEST;
            default -> throw new IllegalArgumentException("Wire connections require a horizontal direction: " + direction);
        };
    }

    /**
     * Refreshing first means the handler works on the state currently in the level rather than the
     * one captured with the event. Non-wire blocks are ignored.
     */
    private static void update(Block block, @Nullable Direction changedDirection) {
        block = block.refresh();
        BlockState state = block.getState();
        if (state.getType() != BlockTypes.REDSTONE_WIRE) {
            return;
        }

        Level level = block.getLevel();
        Vector3i position = block.getPosition();
        if (!CAN_SURVIVE.execute(block)) {
            level.breakBlock(position, ItemStack.EMPTY, null, true);
            return;
        }

        BlockState newState = state;
        // A change above the wire can open or block climbing connections on every side, so all
        // connections are re-resolved.
        if (changedDirection == Direction.UP) {
            newState = resolveConnections(level, position, state);
        } else if (changedDirection != null && changedDirection != Direction.DOWN) {
            RedstoneSide side = connectingSide(level, position, changedDirection, !conducts(level, Direction.UP.relative(position)));
            // If the neighbour's connected-or-not status is unchanged (for example SIDE to UP) and
            // the wire is not a cross, only that side is patched. Otherwise the wire is
            // re-resolved from all SIDE, which bypasses the dot exit so it extends again. A DOWN
            // or null change keeps the connections as they are.
            if ((side != RedstoneSide.NONE) == isConnected(state, changedDirection) && !isCross(state)) {
                newState = state.withTrait(connectionTrait(changedDirection), side);
            } else {
                newState = resolveConnections(level, position, withAllConnections(state, RedstoneSide.SIDE));
            }
        }

        newState = newState.withTrait(BlockTraits.REDSTONE_SIGNAL, calculateTargetStrength(block));
        // The state is written only if it changed and the level still holds the state read at the
        // start, so a change made meanwhile is not overwritten.
        if (newState != state && level.getBlockState(position) == state) {
            level.setBlockState(position, newState, false, false);
            notifyNeighbors(level, position);
        }
    }

    /**
     * Checked in order: climbing onto the neighbour, then a direct connection, then dropping below
     * it. Climbing needs a non-conducting block above the wire, a trapdoor or supporting block
     * beside it, and a connecting block above that. The result is UP when the neighbour's face
     * toward the wire is sturdy, and SIDE otherwise.
     */
    private static RedstoneSide connectingSide(Level level, Vector3i wirePosition, Direction direction, boolean canHaveSideUp) {
        Vector3i position = direction.relative(wirePosition);
        BlockState neighbor = level.getBlockState(position);
        if (canHaveSideUp && (neighbor.is(BlockTags.TRAPDOOR) || canSurviveOn(level, position))) {
            Vector3i abovePosition = Direction.UP.relative(position);
            if (connectsTo(level, abovePosition, null)) {
                return BlockSupport.isFaceSturdy(level, position, direction.getOpposite())
                        ? RedstoneSide.UP
                        : RedstoneSide.SIDE;
            }
        }

        if (connectsTo(level, position, direction)) {
            return RedstoneSide.SIDE;
        }

        // Dropping down is allowed only when the neighbour does not conduct, so a solid block cuts
        // the diagonal link.
        return !conducts(level, position) && connectsTo(level, Direction.DOWN.relative(position), null)
                ? RedstoneSide.SIDE
                : RedstoneSide.NONE;
    }

    private static boolean connectsTo(Level level, Vector3i position, @Nullable Direction direction) {
        Block block = level.getBlock(position);
        // A null direction is passed for positions above or below, where the connection is not
        // made through a direct side.
        return block.requireComponent(BlockComponents.CONNECTS_TO_REDSTONE_WIRE).execute(block, direction);
    }

    private static boolean canSurviveOn(Level level, Vector3i position) {
        return level.getBlockState(position).getType() == BlockTypes.HOPPER
                || BlockSupport.isFaceSturdy(level, position, Direction.UP);
    }

    private static boolean conducts(Level level, Vector3i position) {
        // Unloaded positions count as non-conducting.
        Block block = level.getLoadedBlock(position);
        return block != null && block.requireComponent(BlockComponents.CONDUCTS_REDSTONE).execute(block.getState());
    }

    /**
     * An unloaded or non-wire position contributes no power.
     */
    private static int wirePower(Level level, Vector3i position) {
        Block block = level.getLoadedBlock(position);
        return block != null && block.getState().getType() == BlockTypes.REDSTONE_WIRE
                ? block.getState().ensureTrait(BlockTraits.REDSTONE_SIGNAL)
                : 0;
    }

    private static BlockState withAllConnections(BlockState state, RedstoneSide side) {
        for (Direction direction : Direction.Plane.HORIZONTAL) {
            state = state.withTrait(connectionTrait(direction), side);
        }
        return state;
    }

    private static boolean isConnected(BlockState state, Direction direction) {
        return state.ensureTrait(connectionTrait(direction)) != RedstoneSide.NONE;
    }

    private static boolean isDot(BlockState state) {
        for (Direction direction : Direction.Plane.HORIZONTAL) {
            if (isConnected(state, direction)) {
                return false;
            }
        }
        return true;
    }

    private static boolean isCross(BlockState state) {
        for (Direction direction : Direction.Plane.HORIZONTAL) {
            if (!isConnected(state, direction)) {
                return false;
            }
        }
        return true;
    }

    private static @Nullable Direction directionTo(Vector3i source, Vector3i target) {
        // Searches all six directions and returns null when the target is not adjacent to the
        // source.
        for (Direction direction : Direction.values()) {
            if (direction.relative(source).equals(target)) {
                return direction;
            }
        }
        return null;
    }

    /**
     * Updates around the wire and around each of its six neighbours, so blocks up to two steps
     * away are reached.
     */
    private static void notifyNeighbors(Level level, Vector3i position) {
        level.updateAround(position);
        for (Direction direction : Direction.values()) {
            level.updateAround(direction.relative(position));
        }
    }
}
