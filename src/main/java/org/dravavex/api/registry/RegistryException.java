package org.dravavex.api.registry;

/**
 * A registry's contents are invalid, such as a missing or duplicate entry.
 */
public class RegistryException extends RuntimeException {

    /**
     * Unchecked, so lookups such as requireComponent need no throws clause.
     */
    public RegistryException(String message) {
        super(message);
    }

    public RegistryException(String message, Throwable cause) {
        super(message, cause);
    }
}
