/*
 * Defines the callback that lists the items a block drops when broken, given the block and its
 * loot context.
 */
package org.dravavex.api.block.component;

import java.util.List;

import org.dravavex.api.block.Block;
import org.dravavex.api.block.BlockLootContext;
import org.dravavex.api.item.ItemStack;

/**
 * The items a broken block drops.
 */
@FunctionalInterface
public interface BlockLootHandler {

    List<ItemStack> execute(Block block, BlockLootContext context);
}
