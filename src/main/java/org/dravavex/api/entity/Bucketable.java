package org.dravavex.api.entity;

/**
 * An entity that can be caught in a bucket.
 */
public interface Bucketable extends Entity {
}
