package org.dravavex.api.registry;

import org.dravavex.api.block.BlockComponent;
import org.dravavex.api.block.BlockTag;
import org.dravavex.api.block.BlockTagKey;
import org.dravavex.api.block.BlockType;

/**
 * The server's block behaviours and tags.
 */
public interface BlockRegistry {

    /**
     * The value the type holds under the key: its own one, else the key's default.
     *
     * @throws RegistryException when neither exists
     */
    <T> T requireComponent(BlockType type, BlockComponent<T> component);

    /**
     * Takes a key, not a tag, so callers hold keys and get tags through the registry.
     */
    BlockTag getTag(BlockTagKey key);
}
