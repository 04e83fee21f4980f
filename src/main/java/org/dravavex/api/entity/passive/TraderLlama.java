package org.dravavex.api.entity.passive;

import org.dravavex.api.entity.Entity;

/**
 * Represents an entity llama. (Trader Llama)
 *
 */
public interface TraderLlama extends Entity {

}
