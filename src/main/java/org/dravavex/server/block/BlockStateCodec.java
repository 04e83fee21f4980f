package org.dravavex.server.block;

import java.util.Objects;
import java.util.function.Function;

import lombok.experimental.UtilityClass;

import org.dravavex.api.block.BlockState;
import org.dravavex.api.util.Identifier;
import org.dravavex.blockstateupdater.BlockStateUpdaters;
import org.dravavex.nbt.NbtMap;
import org.dravavex.nbt.NbtMapBuilder;
import org.dravavex.nbt.NbtType;

/**
 * Persists {@link BlockState}s as id-plus-canonicalised-properties NBT.
 */
@UtilityClass
public class BlockStateCodec {

    /**
     * Reads a persisted state. An unknown block is rejected; missing properties
     * are filled in from the block's default state.
     */
    public static BlockState read(NbtMap tag) {
        return read(tag, id -> {
            throw new IllegalArgumentException("Unknown persisted block: " + id);
        });
    }

    /**
     * Reads a persisted state, delegating unknown blocks to the given loader.
     * The loader is called only when the id has no registered state at all.
     */
    public static BlockState read(NbtMap tag, Function<Identifier, BlockState> unknownBlock) {
        Objects.requireNonNull(tag, "tag");
        Objects.requireNonNull(unknownBlock, "unknownBlock");
        // A "val" key marks the numeric-metadata form; it is refused outright rather than guessed
        // at.
        if (tag.containsKey("val")) {
            throw new UnsupportedOperationException("Numeric block metadata is no longer supported: " + tag);
        }
        if (tag.getString("name").isBlank()) {
            throw new IllegalArgumentException("Persisted block state has no name");
        }
        // A "states" entry of any other NBT type is rejected here instead of being silently
        // replaced below.
        if (tag.containsKey("states") && !tag.containsKey("states", NbtType.COMPOUND)) {
            throw new IllegalArgumentException("Persisted block properties must be a compound: " + tag);
        }
        // Absent properties become an empty compound so the palette lookup always sees a "states"
        // key.
        NbtMap normalized = tag.containsKey("states", NbtType.COMPOUND) ? tag :
                tag.toBuilder().putCompound("states", NbtMap.EMPTY).build();
        BlockState state = BlockPalette.INSTANCE.getBlockState(normalized);
        if (state != null) {
            return state;
        }

        // Old names and properties must be translated before the palette
        // lookup is retried.
        NbtMap updated = BlockStateUpdaters.updateBlockState(normalized, normalized.getInt("version"));
        state = BlockPalette.INSTANCE.getBlockState(updated);
        if (state != null) {
            return state;
        }
        // The id is taken from the updated tag, so a renamed block resolves under its current
        // name.
        Identifier id = Identifier.parse(updated.getString("name"));
        BlockState defaultState = BlockPalette.INSTANCE.getState(id);
        if (defaultState == null) {
            // The loader must not return null; a null result fails here instead of leaking to
            // callers.
            return Objects.requireNonNull(unknownBlock.apply(id), "resolved unknown block");
        }
        NbtMap defaults = BlockPalette.INSTANCE.getSerialized(defaultState).getCompound("states");
        NbtMapBuilder states = updated.getCompound("states", NbtMap.EMPTY).toBuilder();
        // Stored values win; only properties the tag lacks are copied from the default state.
        defaults.forEach(states::putIfAbsent);
        state = BlockPalette.INSTANCE.getBlockState(updated.toBuilder().putCompound("states", states.build()).build());
        if (state == null) {
            // The message shows the tag as given, not the normalized or updated form.
            throw new IllegalArgumentException("Invalid persisted block state: " + tag);
        }
        return state;
    }

    public static NbtMap write(BlockState state) {
        return BlockPalette.INSTANCE.getSerialized(Objects.requireNonNull(state, "state"));
    }
}
