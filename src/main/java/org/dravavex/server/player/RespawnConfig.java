package org.dravavex.server.player;

import org.checkerframework.checker.nullness.qual.NonNull;
import org.dravavex.math.vector.Vector3i;
import org.dravavex.server.level.CloudLevel;

/**
 * A player's respawn destination.
 *
 * @param level     the level the player should be placed into
 * @param pos       the position on that level
 * @param yaw       the yaw to face
 * @param forced    whether the respawn point is forced
 * @param spawnType whether this point came from a bed or a respawn anchor
 */
public record RespawnConfig(
        @NonNull CloudLevel level,
        @NonNull Vector3i pos,
        float yaw,
        boolean forced,
        @NonNull SpawnType spawnType
) {

    /**
     * The origin of a {@link RespawnConfig}.
     *
     * <ul>
     *   <li>{@link #BED} - the respawn point comes from a bed.</li>
     *   <li>{@link #RESPAWN_ANCHOR} - the respawn point comes from a respawn anchor.</li>
     * </ul>
     */
    public enum SpawnType {

        /**
         * Keep constant names stable, since renaming one changes how any persisted spawn type is
         * matched.
         */
        BED,

        RESPAWN_ANCHOR,
    }
}
