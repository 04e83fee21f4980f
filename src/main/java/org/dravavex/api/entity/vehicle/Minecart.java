package org.dravavex.api.entity.vehicle;

import org.dravavex.api.entity.Entity;

/**
 * A minecart of any kind.
 */
public interface Minecart extends Entity {
}
