// Stand-in for the block state updater library, written for this project from the calls the server makes.
package org.dravavex.blockstateupdater;

import org.dravavex.nbt.NbtMap;

/**
 * Brings a stored block state tag to the current block state version. This stand-in holds no
 * upgrade data: a tag of the current version passes through, and an older one keeps its name and
 * states and only has its version raised, so a state whose name and properties are still valid
 * resolves, and any other stays unknown to the palette.
 */
public final class BlockStateUpdaters {

    /**
     * The block state version this server writes.
     */
    public static final int LATEST_VERSION = 18_181_632;

    private BlockStateUpdaters() {
    }

    public static NbtMap updateBlockState(NbtMap tag, int version) {
        if (version >= LATEST_VERSION) {
            return tag;
        }
        return tag.toBuilder().putInt("version", LATEST_VERSION).build();
    }
}
