package org.dravavex.server.container.view;

import org.dravavex.api.inventory.view.StorageView;
import org.dravavex.server.container.Container;

/**
 * The storage an entity carries, such as a chest boat's.
 */
public class CloudEntityStorageView extends CloudContainerView implements StorageView {

    public CloudEntityStorageView(Container container) {
        // Slots are as in the container; this only adds the StorageView type.
        super(container);
    }
}
