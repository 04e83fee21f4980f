package org.dravavex.api.inventory;

/**
 * A window a player has open on containers, such as a cartography table's.
 */
public interface Screen {

    /**
     * Compare the result with the ScreenTypes constants by identity.
     */
    ScreenType getScreenType();
}
