package org.dravavex.api.event;

/**
 * Marks an event that listeners may cancel; a cancelled event's action does not happen. The
 * methods are implemented by {@link Event}.
 */
public interface Cancellable {

    boolean isCancelled();

    /**
     * Later listeners are still called and may set it back to false.
     */
    void setCancelled(boolean cancelled);
}
