package org.dravavex.api.event.inventory;

import java.util.Objects;

import org.dravavex.api.event.Event;
import org.dravavex.api.inventory.Screen;
import org.dravavex.api.item.ItemStack;

/**
 * A screen with a result slot, such as the cartography table's, worked out the result of its
 * inputs; a listener may put another result in its place.
 */
public class PrepareResultEvent extends Event {

    private final Screen screen;
    /**
     * Not final so listeners may replace the result; never null, as constructor and setter check.
     */
    private ItemStack result;

    public PrepareResultEvent(Screen screen, ItemStack result) {
        this.screen = Objects.requireNonNull(screen, "screen");
        this.result = Objects.requireNonNull(result, "result");
    }

    public Screen getScreen() {
        return this.screen;
    }

    public ItemStack getResult() {
        return this.result;
    }

    /**
     * To show no result pass ItemStack.EMPTY rather than null; this event is not cancellable.
     */
    public void setResult(ItemStack result) {
        this.result = Objects.requireNonNull(result, "result");
    }
}
