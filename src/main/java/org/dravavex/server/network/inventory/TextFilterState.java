/*
 * Enumerates three text-filter states; the enum attaches no behavior to them.
 */
package org.dravavex.server.network.inventory;

public enum TextFilterState {
    NONE,
    WAITING,
    TIMED_OUT
}
