/*
 * Entity subtype that declares no members of its own beyond Entity.
 */
package org.dravavex.api.entity.passive;

import org.dravavex.api.entity.Entity;

public interface Sniffer extends Entity {

}
