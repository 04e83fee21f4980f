/*
 * Defines what the light engines need from storage: height bounds, the block registry, and reading
 * or writing one light channel per position, where a null read means no data.
 */
package org.dravavex.server.level.light;

import org.checkerframework.checker.nullness.qual.Nullable;
import org.dravavex.api.block.BlockState;
import org.dravavex.api.registry.BlockRegistry;
import org.dravavex.math.vector.Vector3i;

public interface LightAccess {
    BlockRegistry registry();

    int minHeight();

    int maxHeight();

    @Nullable Sample read(Vector3i position);

    void write(Vector3i position, int light);

    enum Type {BLOCK, SKY}

    record Sample(BlockState primary, BlockState secondary, int light) {
        /**
         * The stronger of the two layers decides both values.
         */
        public int opacity() {
            return Math.max(this.primary.getLightDampening(), this.secondary.getLightDampening());
        }

        public int emission() {
            return Math.max(this.primary.getLightEmission(), this.secondary.getLightEmission());
        }
    }
}
