package org.dravavex.api.inventory.view;

import org.dravavex.api.item.ItemStack;

/**
 * A cartography table's slots: the input, typically a map, the additional item that works on it,
 * and the result.
 */
public interface CartographyView {

    ItemStack getInput();

    void setInput(ItemStack item);

    ItemStack getAdditional();

    void setAdditional(ItemStack item);

    /**
     * Worked out from the input and additional item; see PrepareResultEvent for replacing it.
     */
    ItemStack getResult();

    void setResult(ItemStack item);
}
