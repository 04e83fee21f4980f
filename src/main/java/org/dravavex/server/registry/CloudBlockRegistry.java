package org.dravavex.server.registry;

import java.util.IdentityHashMap;
import java.util.Map;

import org.dravavex.api.block.BlockComponent;
import org.dravavex.api.block.BlockRegistrationAccess;
import org.dravavex.api.block.BlockState;
import org.dravavex.api.block.BlockTag;
import org.dravavex.api.block.BlockTagKey;
import org.dravavex.api.block.BlockTags;
import org.dravavex.api.block.BlockType;
import org.dravavex.api.block.BlockTypes;
import org.dravavex.api.registry.BlockRegistry;
import org.dravavex.api.registry.RegistryException;
import org.dravavex.api.util.VoxelShape;
import org.dravavex.server.block.BlockGeometryData;
import org.dravavex.server.block.BlockPalette;
import org.dravavex.server.level.collision.CloudVoxelShapes;

/**
 * The block registry: each type's tags, bound from the vanilla tag table when it is created, each
 * state's shapes and light, and each type's components, with a default per component that a type
 * may override.
 */
public final class CloudBlockRegistry implements BlockRegistry {

    private final Map<BlockComponent<?>, Object> defaults = new IdentityHashMap<>();
    /**
     * Per-type values, keyed by reference; a type without any values has no entry.
     */
    private final Map<BlockType, Map<BlockComponent<?>, Object>> components = new IdentityHashMap<>();

    /**
     * Tags are bound and frozen before states get their data, since bindStateData reads the SOLID
     * and TRANSPARENT tags. Behaviours register last.
     */
    public CloudBlockRegistry() {
        for (BlockType type : BlockTypes.values()) {
            VanillaBlockTags.bind(type);
        }
        VanillaBlockTags.freeze();
        bindStateData(BlockPalette.INSTANCE);
        VanillaBlockBehaviors.register(this);
    }

    /**
     * Gives every state its shapes, map colour and light. What the block data doesn't set follows
     * the tags: a solid block is a full cube, others are empty, and a solid block that isn't
     * transparent dampens all light.
     */
    private static void bindStateData(BlockPalette palette) {
        VoxelShape block = CloudVoxelShapes.block();
        VoxelShape empty = CloudVoxelShapes.empty();
        for (BlockType type : BlockTypes.values()) {
            for (BlockState state : type.getStates()) {
                boolean solid = state.is(BlockTags.SOLID);
                BlockGeometryData geometry = palette.getGeometry(state);
                // Geometry from the block data wins over the tag rule.
                VoxelShape outline = geometry != null ? geometry.outlineShape() : solid ? block : empty;
                VoxelShape collision = geometry != null ? geometry.collisionShape() : solid ? block : empty;
                Integer emission = palette.getLightEmission(state);
                Integer dampening = palette.getLightDampening(state);
                BlockRegistrationAccess.bindState(state, outline, collision, palette.getMapColor(state),
                        emission == null ? 0 : emission,
                        dampening == null ? solid && !state.is(BlockTags.TRANSPARENT) ? 15 : 0 : dampening);
            }
        }
    }

    /**
     * Replaces any earlier default for the component; the default is used for every type without
     * its own value.
     */
    public <T> void registerDefault(BlockComponent<T> component, T value) {
        defaults.put(component, value);
    }

    /**
     * Gives the type its own value under the key, replacing the default or an earlier one.
     */
    public <T> void register(BlockType type, BlockComponent<T> component, T value) {
        components.computeIfAbsent(type, ignored -> new IdentityHashMap<>()).put(component, value);
    }

    @Override
    @SuppressWarnings("unchecked")
    public <T> T requireComponent(BlockType type, BlockComponent<T> component) {
        // A type with no values of its own reads an empty map. A null value counts as absent and
        // falls back to the default.
        Object value = components.getOrDefault(type, Map.of()).get(component);
        if (value == null) {
            value = defaults.get(component);
        }
        if (value == null) {
            // Neither the type nor the defaults has a value.
            throw new RegistryException("Block " + type + " has no component " + component);
        }
        // The cast holds because register and registerDefault only take a value of the component's
        // type.
        return (T) value;
    }

    @Override
    public BlockTag getTag(BlockTagKey key) {
        return VanillaBlockTags.resolve(key);
    }
}
