package org.dravavex.api.util.data;

/**
 * How far a turtle egg has cracked on its way to hatching.
 */
public enum CrackedState {
    /**
     * Listed in hatching order, so the ordinal grows as the egg cracks.
     */
    NO_CRACKS,
    CRACKED,
    MAX_CRACKED
}
