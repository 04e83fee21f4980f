/*
 * Gives a cartography table's input, additional and result slots as fixed slots of a container,
 * and runs a callback whenever the container reports a change. The constructor registers one
 * listener on the container, so a single-slot change and a whole-contents change both run the
 * action.
 */
package org.dravavex.server.container.view;

import org.dravavex.api.inventory.view.CartographyView;
import org.dravavex.api.item.ItemStack;
import org.dravavex.server.container.Container;
import org.dravavex.server.container.ContainerListener;

/**
 * A cartography table's three slots: 0 the input, 1 the additional item, 2 the result. Every
 * change to them runs the given action.
 */
public class CloudCartographyView extends CloudContainerView implements CartographyView {

    /**
     * These are fixed slot numbers in the wrapped container, so the container must have at least
     * three slots.
     */
    private static final int INPUT = 0;
    private static final int ADDITIONAL = 1;
    private static final int RESULT = 2;

    public CloudCartographyView(Container container, Runnable onChange) {
        super(container);
        container.addListener(new ContainerListener() {
            @Override
            public void onInventoryAdded(Container inventory) {
            }

            @Override
            public void onInventoryRemoved(Container inventory) {
            }

            // This fires for a change to any slot of the container, not only these three, and the
            // action is not told which slot changed.
            @Override
            public void onInventorySlotChange(Container inventory, int slot) {
                onChange.run();
            }

            @Override
            public void onInventoryContentsChange(Container inventory) {
                onChange.run();
            }

            @Override
            public void onInventoryDataChange(Container inventory, int key, int value) {
            }
        });
    }

    @Override
    public ItemStack getInput() {
        return getItem(INPUT);
    }

    @Override
    public void setInput(ItemStack item) {
        setItem(INPUT, item);
    }

    @Override
    public ItemStack getAdditional() {
        return getItem(ADDITIONAL);
    }

    @Override
    public void setAdditional(ItemStack item) {
        setItem(ADDITIONAL, item);
    }

    @Override
    public ItemStack getResult() {
        return getItem(RESULT);
    }

    /**
     * This write goes through the container, so the container reports it like any other change and
     * it can run this view's own action.
     */
    @Override
    public void setResult(ItemStack item) {
        setItem(RESULT, item);
    }
}
