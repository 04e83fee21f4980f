/*
 * Marker entity type that adds no members beyond those inherited from Entity.
 */
package org.dravavex.api.entity.passive;

import org.dravavex.api.entity.Entity;

public interface Agent extends Entity {

}
