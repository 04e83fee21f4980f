package org.dravavex.api.inventory.view;

/**
 * The slots of a storage, such as a chest boat's.
 */
public interface StorageView extends SlotGroup {
}
