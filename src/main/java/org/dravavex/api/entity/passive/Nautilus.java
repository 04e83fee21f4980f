package org.dravavex.api.entity.passive;

import org.dravavex.api.entity.Entity;

/**
 * An entity nautilus.
 *
 */
public interface Nautilus extends Entity {

}
