// Stand-in for the protocol library's creative item category, written for this project from the calls the server makes.
package org.dravavex.protocol.bedrock.data.inventory;

/**
 * The tabs of the creative inventory.
 */
public enum CreativeItemCategory {
    CONSTRUCTION,
    NATURE,
    EQUIPMENT,
    ITEMS
}
