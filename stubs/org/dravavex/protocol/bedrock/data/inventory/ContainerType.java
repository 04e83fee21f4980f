// Stand-in for the protocol library's container types, written for this project from the constants the server names.
package org.dravavex.protocol.bedrock.data.inventory;

/**
 * The kind of window a client opens.
 */
public enum ContainerType {
    INVENTORY,
    CONTAINER,
    CARTOGRAPHY
}
