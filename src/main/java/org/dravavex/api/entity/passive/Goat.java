package org.dravavex.api.entity.passive;

import org.dravavex.api.entity.Entity;

/**
 * Represents a goat.
 *
 */
public interface Goat extends Entity {

}
