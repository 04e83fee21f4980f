package org.dravavex.api.entity.passive;

import org.dravavex.api.entity.Entity;

/**
 * An entity zombie nautilus.
 */
public interface ZombieNautilus extends Entity {

}
