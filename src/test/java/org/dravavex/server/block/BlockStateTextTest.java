/*
 * Checks BlockStateParser between block states and their text form: the namespace may be left out,
 * braces and spaces around "=" are accepted, and quoted namespaced trait names work. Formatting
 * then parsing must give back the same state object for stone and for every big dripleaf state.
 * Bad input is refused with IllegalArgumentException whose message starts with the cause and the
 * position where it was found.
 */
package org.dravavex.server.block;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.dravavex.api.block.BlockState;
import org.dravavex.api.block.BlockTraits;
import org.dravavex.api.block.BlockTypes;
import org.dravavex.api.util.data.CardinalDirection;
import org.junit.jupiter.api.Test;

class BlockStateTextTest {

    @Test
    void aStateTurnsIntoTextAndBack() {
        BlockState kelp = BlockTypes.KELP.getDefaultState().withTrait(BlockTraits.KELP_AGE, 3);
        assertSame(kelp, BlockStateParser.parse("minecraft:kelp[kelp_age=3]"));
        assertSame(kelp, BlockStateParser.parse("kelp {kelp_age = 3}"));
        assertEquals("minecraft:kelp[kelp_age=3]", BlockStateParser.format(kelp));
        assertSame(BlockTypes.STONE.getDefaultState(), BlockStateParser.parse(BlockStateParser.format(BlockTypes.STONE.getDefaultState())));

        BlockState leaf = BlockStateParser.parse("minecraft:big_dripleaf[big_dripleaf_head=true,\"minecraft:cardinal_direction\"=east]");
        assertTrue(leaf.ensureTrait(BlockTraits.DRIPLEAF_HEAD));
        assertSame(CardinalDirection.EAST, leaf.ensureTrait(BlockTraits.CARDINAL_DIRECTION));
        for (BlockState state : BlockTypes.BIG_DRIPLEAF.getStates()) {
            assertSame(state, BlockStateParser.parse(BlockStateParser.format(state)));
        }
    }

    @Test
    void unknownBlocksTraitsAndValuesAreRefusedAtTheirPosition() {
        // Positions are zero-based offsets just past the offending text: "minecraft:nothing" is 17
        // characters long, "age" ends at 18, the value 26 ends at 26, and in the last case index
        // 23 holds "]" where "=" was expected.
        assertMessage("Unknown block minecraft:nothing at position 17", "minecraft:nothing");
        assertMessage("Unknown property age for minecraft:kelp at position 18", "minecraft:kelp[age=1]");
        assertMessage("Invalid value 26 for property kelp_age at position 26", "minecraft:kelp[kelp_age=26]");
        assertMessage("Expected '=' at position 23", "minecraft:kelp[kelp_age]");
    }

    private static void assertMessage(String message, String input) {
        IllegalArgumentException failure = assertThrows(IllegalArgumentException.class, () -> BlockStateParser.parse(input));
        assertTrue(failure.getMessage().startsWith(message), failure.getMessage());
    }
}
