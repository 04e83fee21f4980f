/*
 * Dispatches each fired event to the listeners whose registered class accepts it, in the order
 * they were registered. The match uses the event's runtime type, so a listener registered for a
 * supertype also hears its subtypes.
 */
package org.dravavex.server.event;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Consumer;

import lombok.extern.log4j.Log4j2;

import org.dravavex.api.event.Event;
import org.dravavex.api.event.EventManager;

/**
 * The server's event manager. A listener that throws is logged, and the others still run.
 */
@Log4j2
public class CloudEventManager implements EventManager {

    /**
     * Copy-on-write: fire iterates a snapshot, so a listener registered during a dispatch does not
     * hear that event, and iteration never throws ConcurrentModificationException.
     */
    private final List<Registration<?>> registrations = new CopyOnWriteArrayList<>();

    @Override
    public <T extends Event> T fire(T event) {
        for (Registration<?> registration : registrations) {
            if (registration.type().isInstance(event)) {
                try {
                    registration.call(event);
                } catch (RuntimeException e) {
                    log.error("Listener for {} failed on {}", registration.type().getSimpleName(), event, e);
                }
            }
        }
        return event;
    }

    @Override
    public <T extends Event> void register(Class<T> type, Consumer<? super T> listener) {
        registrations.add(new Registration<>(type, listener));
    }

    private record Registration<T extends Event>(Class<T> type, Consumer<? super T> listener) {

        void call(Event event) {
            // The cast cannot fail, because fire calls this only after type.isInstance(event)
            // held.
            listener.accept(type.cast(event));
        }
    }
}
