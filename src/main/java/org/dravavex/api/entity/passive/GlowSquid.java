package org.dravavex.api.entity.passive;

import org.dravavex.api.entity.Entity;

/**
 * Represents a glow squid.
 *
 */
public interface GlowSquid extends Entity {

}
