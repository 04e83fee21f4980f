package org.dravavex.api.entity.passive;

import org.dravavex.api.entity.Entity;

/**
 * Represents an armadillo.
 *
 */
public interface Armadillo extends Entity {
}
