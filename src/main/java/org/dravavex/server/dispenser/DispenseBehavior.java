/*
 * Single-method contract taking the dispenser block and the item to act on.
 */
package org.dravavex.server.dispenser;

import org.dravavex.api.block.Block;
import org.dravavex.api.item.ItemStack;

public interface DispenseBehavior {

    void dispense(Block dispenser, ItemStack item);
}
