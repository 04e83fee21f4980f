package org.dravavex.api.entity.passive;

import org.dravavex.api.entity.Entity;

/**
 * Represents a frog.
 *
 */
public interface Frog extends Entity {
}
