// Stand-in for the block state updater library, written for this project from the calls the server makes.
package org.dravavex.blockstateupdater;

import java.io.IOException;
import java.io.UncheckedIOException;

import org.dravavex.api.block.BlockState;
import org.dravavex.api.block.BlockTypes;
import org.dravavex.nbt.NbtMap;
import org.dravavex.server.block.BlockStateCodec;
import org.dravavex.server.level.provider.migration.NukkitBlockStateConverter;

/**
 * Brings a stored block state tag to the current block state version. A legacy tag
 * {@code {name, val}} is looked up in the server's migration tables by its block's legacy id and
 * its value; one they don't hold becomes the unknown block. This stand-in holds no other upgrade
 * data: a tag of the current version passes through, and an older one keeps its name and states
 * and only has its version raised, so a state whose name and properties are still valid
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
        if (tag.containsKey("val")) {
            return LegacyStates.update(tag);
        }
        if (version >= LATEST_VERSION) {
            return tag;
        }
        return tag.toBuilder().putInt("version", LATEST_VERSION).build();
    }

    /**
     * The migration tables, read when a legacy tag is first met.
     */
    private static final class LegacyStates {

        private static final NukkitBlockStateConverter TABLES = load();

        static NbtMap update(NbtMap tag) {
            BlockState state;
            try {
                state = TABLES.read(TABLES.readSaveId(tag.getString("name")), tag.getInt("val"));
            } catch (IllegalArgumentException e) {
                state = BlockTypes.UNKNOWN.getDefaultState();
            }
            return BlockStateCodec.write(state);
        }

        private static NukkitBlockStateConverter load() {
            try {
                return new NukkitBlockStateConverter();
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
        }
    }
}
