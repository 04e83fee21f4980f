package org.dravavex.api.util.data;

/**
 * How far the leaf of a big dripleaf head has tipped, in the order it tips.
 */
public enum DripleafTilt {
    /**
     * NONE is a level leaf and FULL_TILT is the last stage.
     */
    NONE,
    UNSTABLE,
    PARTIAL_TILT,
    FULL_TILT
}
