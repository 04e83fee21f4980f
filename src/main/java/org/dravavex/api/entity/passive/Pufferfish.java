package org.dravavex.api.entity.passive;

import org.dravavex.api.entity.Bucketable;

/**
 * Represents a mob which can be put inside an item.
 *
 */
public interface Pufferfish extends Bucketable {

}
