package org.dravavex.api.level;

/**
 * A loaded level.
 */
public interface Level {

    /**
     * The level's folder name, which identifies it.
     */
    String getId();
}
