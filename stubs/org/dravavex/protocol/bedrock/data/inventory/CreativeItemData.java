// Stand-in for the protocol library's creative item entry, written for this project from the calls the server makes.
package org.dravavex.protocol.bedrock.data.inventory;

import java.io.Serializable;

import lombok.Value;

/**
 * An item of the creative inventory, with the network id the client takes it by and the index of
 * its group.
 */
@Value
public class CreativeItemData implements Serializable {
    ItemData item;
    int netId;
    int groupId;
}
