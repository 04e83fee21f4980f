package org.dravavex.api.block;

import java.awt.Color;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.Set;

import lombok.experimental.UtilityClass;

import org.dravavex.api.util.VoxelShape;

/**
 * Lets the server's registries attach what they load to the block types and states: the tags of
 * each type, and the shapes, map colour and light values of each state.
 */
@UtilityClass
public class BlockRegistrationAccess {

    /**
     * Lombok makes these methods static. Replaces the type's tags with a read-only copy that later
     * changes to the given set do not reach.
     */
    public void bindTags(BlockType type, Set<BlockTagKey> tags) {
        // Identity-based, since tag keys are compared by identity.
        Set<BlockTagKey> copy = Collections.newSetFromMap(new IdentityHashMap<>());
        copy.addAll(tags);
        // tags is volatile, so other threads see the complete new set.
        type.tags = Collections.unmodifiableSet(copy);
    }

    /**
     * The state must be an ImmutableBlockState; any other implementation fails with
     * ClassCastException.
     */
    public void bindState(BlockState state, VoxelShape outline, VoxelShape collision, Color mapColor, int lightEmission,
                          int lightDampening) {
        ((ImmutableBlockState) state).data = new ImmutableBlockState.StateData(outline, collision, mapColor, lightEmission,
                lightDampening);
    }
}
