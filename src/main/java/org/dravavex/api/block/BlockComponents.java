package org.dravavex.api.block;

import org.dravavex.api.block.component.LightOcclusionShapeHandler;

/**
 * The keys of the block components. Each block type holds a value under each key, its own or the
 * key's default.
 */
public final class BlockComponents {

    /**
     * The shape whose faces stop light from passing into or out of the block.
     */
    public static final BlockComponent<LightOcclusionShapeHandler> GET_LIGHT_OCCLUSION_SHAPE =
            new BlockComponent<>("get_light_occlusion_shape");

    private BlockComponents() {
    }
}
