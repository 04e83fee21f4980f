package org.dravavex.api.blockentity;

/**
 * The block entity of a cauldron, which keeps what the water holds; the fill level and liquid are
 * traits of the block state.
 */
public interface Cauldron extends BlockEntity {

    CauldronContents getContents();

    /**
     * Replaces what the water holds; the fill level and liquid stay on the block state.
     */
    void setContents(CauldronContents contents);
}
