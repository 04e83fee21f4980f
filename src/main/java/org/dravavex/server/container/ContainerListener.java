package org.dravavex.server.container;

/**
 * An interface implemented by objects that react to the changes of containers.
 */
public interface ContainerListener {

    /**
     * Called when a new Inventory instance has been added to an inventory holder
     *
     * @param inventory inventory that has been added
     */
    void onInventoryAdded(Container inventory);

    /**
     * Called when a Inventory instance has been removed from an inventory holder
     *
     * @param inventory inventory that has been removed
     */
    void onInventoryRemoved(Container inventory);

    /**
     * Called when a slot in an inventory changes.
     *
     * @param inventory changed inventory
     * @param slot      index of the changed slot
     */
    void onInventorySlotChange(Container inventory, int slot);

    /**
     * Called when the entire contents of an inventory are changed.
     *
     * @param inventory the inventory
     */
    void onInventoryContentsChange(Container inventory);

    /**
     * Called when a data value of an inventory changes.
     *
     * @param inventory the inventory
     * @param key       key of the changed data
     * @param value     new value
     */
    void onInventoryDataChange(Container inventory, int key, int value);
}
