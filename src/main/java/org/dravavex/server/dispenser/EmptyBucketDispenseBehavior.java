/*
 * Dispense behavior whose dispense method leaves the block and item untouched.
 */
package org.dravavex.server.dispenser;

import org.dravavex.api.block.Block;
import org.dravavex.api.item.ItemStack;

public class EmptyBucketDispenseBehavior implements DispenseBehavior {

    @Override
    public void dispense(Block block, ItemStack item) {
    }
}
