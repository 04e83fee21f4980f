package org.dravavex.api.inventory.view;

/**
 * The nine hotbar slots of a player's inventory.
 */
public interface HotbarView extends SlotGroup {
}
