package org.dravavex.api.block;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.List;

import org.dravavex.api.enchantment.Enchantment;
import org.dravavex.api.enchantment.EnchantmentTypes;
import org.dravavex.api.item.ItemStack;
import org.junit.jupiter.api.Test;

class BlockLootContextTest {

    @Test
    void enchantmentLevelIsZeroWithoutTheEnchantment() {
        BlockLootContext context = new BlockLootContext(ItemStack.EMPTY, null,
                List.of(new Enchantment(EnchantmentTypes.UNBREAKING, 3), new Enchantment(EnchantmentTypes.SILK_TOUCH, 1)));

        assertEquals(1, context.enchantmentLevel(EnchantmentTypes.SILK_TOUCH));
        assertEquals(0, context.enchantmentLevel(EnchantmentTypes.FROST_WALKER));
    }
}
