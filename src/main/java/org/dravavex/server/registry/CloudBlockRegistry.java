package org.dravavex.server.registry;

import java.util.IdentityHashMap;
import java.util.Map;

import org.dravavex.api.block.BlockComponent;
import org.dravavex.api.block.BlockTag;
import org.dravavex.api.block.BlockTagKey;
import org.dravavex.api.block.BlockType;
import org.dravavex.api.block.BlockTypes;
import org.dravavex.api.registry.BlockRegistry;
import org.dravavex.api.registry.RegistryException;

/**
 * The block registry: each type's tags, bound from the vanilla tag table when it is created, and
 * its components, with a default per component that a type may override.
 */
public final class CloudBlockRegistry implements BlockRegistry {

    private final Map<BlockComponent<?>, Object> defaults = new IdentityHashMap<>();
    private final Map<BlockType, Map<BlockComponent<?>, Object>> components = new IdentityHashMap<>();

    public CloudBlockRegistry() {
        for (BlockType type : BlockTypes.values()) {
            VanillaBlockTags.bind(type);
        }
        VanillaBlockTags.freeze();
    }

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
        Object value = components.getOrDefault(type, Map.of()).get(component);
        if (value == null) {
            value = defaults.get(component);
        }
        if (value == null) {
            throw new RegistryException("Block " + type + " has no component " + component);
        }
        return (T) value;
    }

    @Override
    public BlockTag getTag(BlockTagKey key) {
        return VanillaBlockTags.resolve(key);
    }
}
