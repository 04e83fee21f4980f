package org.dravavex.api.block;

import java.util.List;
import java.util.Objects;

import org.checkerframework.checker.nullness.qual.Nullable;
import org.dravavex.api.enchantment.Enchantment;
import org.dravavex.api.enchantment.EnchantmentType;
import org.dravavex.api.entity.Entity;
import org.dravavex.api.item.ItemStack;

/**
 * How a block was broken, for working out its drops.
 *
 * @param tool         the item it was broken with; {@link ItemStack#EMPTY} for none
 * @param entity       the entity that broke it, or null
 * @param enchantments the enchantments of the tool
 */
public record BlockLootContext(ItemStack tool, @Nullable Entity entity, List<Enchantment> enchantments) {

    /**
     * Copies the enchantment list so the context does not follow later changes to it.
     */
    public BlockLootContext {
        Objects.requireNonNull(tool, "tool");
        // List.copyOf also rejects null elements, so every entry below is non-null.
        enchantments = List.copyOf(Objects.requireNonNull(enchantments, "enchantments"));
    }

    /**
     * The level of the tool's enchantment of the given type; 0 when it has none.
     */
    public int enchantmentLevel(EnchantmentType type) {
        // 0 stands for no enchantment of the type.
        int level = 0;
        for (Enchantment enchantment : enchantments) {
            if (enchantment.type() == type) {
                // If the same type is listed twice, the highest level wins: levels 1 and 3 give 3.
                level = Math.max(level, enchantment.level());
            }
        }
        return level;
    }
}
