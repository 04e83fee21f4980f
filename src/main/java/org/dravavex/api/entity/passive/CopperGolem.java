package org.dravavex.api.entity.passive;

import org.dravavex.api.entity.Entity;

/**
 * A copper golem, a craftable golem variant that can collect and store items.
 *
 */
public interface CopperGolem extends Entity {

}
