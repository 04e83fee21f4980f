package org.dravavex.api.event;

import java.util.function.Consumer;

/**
 * Hands events to the listeners registered for them.
 */
public interface EventManager {

    /**
     * Calls every listener registered for the event's class or one of its supertypes, in the
     * order they were registered, and returns the event.
     */
    <T extends Event> T fire(T event);

    /**
     * Registers a listener for events of the type, its subclasses included.
     */
    <T extends Event> void register(Class<T> type, Consumer<? super T> listener);
}
