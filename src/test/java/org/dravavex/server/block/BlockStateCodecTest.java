/*
 * Round-trips block states through BlockStateCodec's NBT form and checks how it reads older or
 * unknown tags. write stamps the updaters' latest version, and read must return the identical
 * state object for every turtle egg state. A tag with no version goes through the updaters and
 * fills missing traits with their defaults. An unknown name throws unless a fallback function is
 * given, which then supplies the state.
 */
package org.dravavex.server.block;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;

import org.dravavex.api.block.BlockState;
import org.dravavex.api.block.BlockStates;
import org.dravavex.api.block.BlockTraits;
import org.dravavex.api.block.BlockTypes;
import org.dravavex.api.util.data.DripleafTilt;
import org.dravavex.blockstateupdater.BlockStateUpdaters;
import org.dravavex.nbt.NbtMap;
import org.junit.jupiter.api.Test;

class BlockStateCodecTest {

    @Test
    void aWrittenStateReadsBackAsTheSameState() {
        for (BlockState state : BlockTypes.TURTLE_EGG.getStates()) {
            NbtMap tag = BlockStateCodec.write(state);
            assertEquals(BlockStateUpdaters.LATEST_VERSION, tag.getInt("version"));
            assertSame(state, BlockStateCodec.read(tag));
        }
    }

    @Test
    void aTagWithoutAVersionIsUpdatedAndItsMissingPropertiesTakeTheDefaults() {
        // No version key, and only one of the big dripleaf's properties set.
        NbtMap tag = NbtMap.builder().putString("name", "minecraft:big_dripleaf")
                .putCompound("states", NbtMap.builder().putByte("big_dripleaf_head", (byte) 1).build()).build();

        BlockState state = BlockStateCodec.read(tag);
        assertSame(BlockTypes.BIG_DRIPLEAF.getDefaultState().withTrait(BlockTraits.DRIPLEAF_HEAD, true), state);
        assertSame(DripleafTilt.NONE, state.ensureTrait(BlockTraits.DRIPLEAF_TILT));
    }

    @Test
    void anUnknownNameFailsOrGoesToTheLoader() {
        NbtMap tag = NbtMap.builder().putString("name", "minecraft:no_such_block").build();

        assertThrows(IllegalArgumentException.class, () -> BlockStateCodec.read(tag));
        assertSame(BlockStates.AIR, BlockStateCodec.read(tag, id -> BlockStates.AIR));
        // A tag with a numeric "val" in place of a states compound is refused outright.
        assertThrows(UnsupportedOperationException.class,
                () -> BlockStateCodec.read(NbtMap.builder().putString("name", "minecraft:stone").putShort("val", (short) 1).build()));
    }
}
