package org.dravavex.api.entity;

/**
 * A living mob.
 */
public interface Creature extends Living {
}
