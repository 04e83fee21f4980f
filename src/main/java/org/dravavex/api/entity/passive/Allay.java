package org.dravavex.api.entity.passive;

import org.dravavex.api.entity.Entity;

/**
 * Represents an allay.
 *
 * A passive compassionate spirit which loves item collection.
 *
 */
public interface Allay extends Entity {
}
