package org.dravavex.api.entity.vehicle;

import org.dravavex.api.entity.Entity;

/**
 * A boat.
 */
public interface Boat extends Entity {
}
