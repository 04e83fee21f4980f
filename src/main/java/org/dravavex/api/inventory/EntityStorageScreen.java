package org.dravavex.api.inventory;

import org.dravavex.api.entity.Entity;
import org.dravavex.api.inventory.view.StorageView;

/**
 * The screen of the storage an entity carries.
 */
public interface EntityStorageScreen extends Screen {

    /**
     * The entity whose storage this screen shows.
     */
    Entity getEntity();

    StorageView getStorage();
}
