package org.dravavex.api.inventory;

/**
 * A kind of screen. The constants are in {@link ScreenTypes} and are compared by identity.
 */
public final class ScreenType {

    private final String name;

    /**
     * Package-private, so only ScreenTypes can create types; that is what lets identity comparison
     * hold.
     */
    ScreenType(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    @Override
    public String toString() {
        return name;
    }
}
