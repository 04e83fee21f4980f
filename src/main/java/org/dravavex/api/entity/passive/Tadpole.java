package org.dravavex.api.entity.passive;

import org.dravavex.api.entity.Bucketable;
import org.dravavex.api.entity.Creature;

/**
 * Represents a mob which can be put inside an item.
 *
 */
public interface Tadpole extends Creature, Bucketable {

}
