package org.dravavex.api.event.player;

/**
 * What a player does to the item in an item frame.
 */
public enum ItemFrameChangeAction {
    PLACE,
    /**
     * Turning the shown item; the frame keeps the same item.
     */
    ROTATE,
    REMOVE
}
