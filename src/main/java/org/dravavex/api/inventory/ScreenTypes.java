package org.dravavex.api.inventory;

/**
 * The kinds of screens.
 */
public final class ScreenTypes {

    /**
     * The player's own inventory, opened by the player.
     */
    public static final ScreenType INVENTORY = new ScreenType("inventory");
    /**
     * The hotbar and the offhand, shown while no other screen is open.
     */
    public static final ScreenType HUD = new ScreenType("hud");
    /**
     * A cartography table's screen, with input, additional and result slots.
     */
    public static final ScreenType CARTOGRAPHY = new ScreenType("cartography");
    /**
     * The storage an entity carries, such as a chest boat's.
     */
    public static final ScreenType ENTITY_STORAGE = new ScreenType("entity_storage");

    /**
     * Throws even when called through reflection, so the class only ever holds the constants.
     */
    private ScreenTypes() {
        throw new UnsupportedOperationException("This is a utility class and cannot be instantiated");
    }
}
