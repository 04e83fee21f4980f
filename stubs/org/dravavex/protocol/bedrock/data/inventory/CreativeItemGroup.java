// Stand-in for the protocol library's creative item group, written for this project from the calls the server makes.
package org.dravavex.protocol.bedrock.data.inventory;

import java.io.Serializable;

import lombok.Value;

/**
 * A named group of the creative inventory, in one tab, shown with an icon.
 */
@Value
public class CreativeItemGroup implements Serializable {
    CreativeItemCategory category;
    String name;
    ItemData icon;
}
