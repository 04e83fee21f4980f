package org.dravavex.api.event;

/**
 * Base class of all events. It holds the cancelled flag, which only events implementing
 * {@link Cancellable} may set; every other event always reports false.
 */
public abstract class Event {

    private boolean cancelled;

    public boolean isCancelled() {
        return this.cancelled;
    }

    /**
     * @throws UnsupportedOperationException when the event does not implement {@link Cancellable}
     */
    public void setCancelled(boolean cancelled) {
        // Checked on the runtime class, so subclasses of a cancellable event, such as
        // EntityBlockFormEvent, are cancellable too.
        if (!(this instanceof Cancellable)) {
            throw new UnsupportedOperationException(getClass().getSimpleName() + " cannot be cancelled");
        }
        this.cancelled = cancelled;
    }
}
