// Stand-in for the protocol library's item version, written for this project from the calls the server makes.
package org.dravavex.protocol.bedrock.data.inventory;

/**
 * How the client defines an item: by its legacy data, by its components, or neither.
 */
public enum ItemVersion {
    LEGACY,
    DATA_DRIVEN,
    NONE;

    public static ItemVersion from(int id) {
        return values()[id];
    }
}
