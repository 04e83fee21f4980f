/*
 * Three kinds of entity view update: spawning, despawning and refreshing.
 */
package org.dravavex.server.player.manager;

public enum EntityViewUpdate {
    SPAWN,
    DESPAWN,
    REFRESH
}
