package org.dravavex.api.block;

/**
 * Names a block tag. Keys are constants of {@link BlockTags} and are compared by identity.
 */
public final class BlockTagKey {

    /**
     * Assigned once by {@link BlockTags} from the constant's name, while that class initializes.
     */
    String name;

    /**
     * BlockTags passes null here and sets the name later.
     */
    BlockTagKey(String name) {
        this.name = name;
    }

    @Override
    public String toString() {
        return name;
    }
}
