package org.dravavex.api.block;

import java.util.Set;

/**
 * The resolved members of a block tag.
 */
public interface BlockTag {

    /**
     * Keys are compared by identity.
     */
    BlockTagKey getKey();

    boolean isTagged(BlockType type);

    /**
     * Which types these are is decided by the server's block registry.
     */
    Set<BlockType> getValues();
}
