package org.dravavex.api.event;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

class EventTest {

    @Test
    void onlyCancellableEventsCanBeCancelled() {
        Event plain = new Event() {
        };
        CancellableEvent cancellable = new CancellableEvent();

        cancellable.setCancelled(true);

        assertTrue(cancellable.isCancelled());
        assertFalse(plain.isCancelled());
        assertThrows(UnsupportedOperationException.class, () -> plain.setCancelled(true));
    }

    private static final class CancellableEvent extends Event implements Cancellable {
    }
}
