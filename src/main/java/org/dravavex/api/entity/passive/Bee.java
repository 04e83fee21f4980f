package org.dravavex.api.entity.passive;

import org.dravavex.api.entity.Creature;

/**
 * Represents a bee.
 *
 */
public interface Bee extends Creature {


}
