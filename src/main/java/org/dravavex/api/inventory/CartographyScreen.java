/*
 * Gives a cartography table's screen access to its input, additional and result slots.
 */
package org.dravavex.api.inventory;

import org.dravavex.api.inventory.view.CartographyView;

/**
 * A cartography table's screen.
 */
public interface CartographyScreen extends Screen {

    CartographyView getCartography();
}
