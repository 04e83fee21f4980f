package org.dravavex.api.block;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

class LiquidStateTest {

    @Test
    void sourceAndFallingLiquidHoldTheFullAmount() {
        assertEquals(8, LiquidState.source(LiquidTypes.WATER).getAmount());
        assertEquals(8, LiquidState.flowing(LiquidTypes.WATER, 3, true).getAmount());
        assertEquals(3, LiquidState.flowing(LiquidTypes.WATER, 3, false).getAmount());
        assertThrows(IllegalArgumentException.class, () -> LiquidState.flowing(LiquidTypes.LAVA, 9, false));
    }

    @Test
    void emptyLiquidBelongsToNoFamily() {
        assertTrue(LiquidState.EMPTY.isEmpty());
        assertFalse(LiquidState.EMPTY.getType().isSameFamily(LiquidTypes.EMPTY));
        assertFalse(LiquidTypes.WATER.isSameFamily(LiquidTypes.LAVA));
        assertTrue(LiquidTypes.WATER.isSameFamily(LiquidTypes.WATER));
    }

    @Test
    void blockStateLeftBehindFollowsSourceAndFlow() {
        assertEquals(BlockStates.AIR, LiquidStateAccess.blockState(LiquidState.EMPTY));
        assertEquals(BlockStates.WATER, LiquidStateAccess.blockState(LiquidState.source(LiquidTypes.WATER)));
        assertEquals(BlockTypes.FLOWING_LAVA.getDefaultState(),
                LiquidStateAccess.blockState(LiquidState.flowing(LiquidTypes.LAVA, 4, false)));
    }
}
