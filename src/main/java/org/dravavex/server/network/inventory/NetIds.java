package org.dravavex.server.network.inventory;

/**
 * A valid net ID is negative and odd.
 */
public class NetIds {

    /**
     * Low bit set rules out every even value, so zero and any positive ID fail too; e.g. -3
     * passes, -2 and 3 do not.
     */
    public static boolean isValid(int netId) {
        return netId < 0 && (netId & 1) != 0;
    }
}
