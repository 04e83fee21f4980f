package org.dravavex.server.container.screen;

import org.dravavex.api.block.Block;
import org.dravavex.api.inventory.ScreenType;
import org.dravavex.math.vector.Vector3i;
import org.dravavex.server.player.CloudPlayer;

/**
 * The screen of a block, such as a cartography table; its window opens at the block.
 */
public abstract class CloudBlockContainerScreen extends CloudContainerScreen {

    private final Block block;

    protected CloudBlockContainerScreen(ScreenType screenType, CloudPlayer player, Block block) {
        // The block is kept for getBlock and for the window's position.
        super(screenType, player);
        this.block = block;
    }

    public Block getBlock() {
        return block;
    }

    @Override
    protected Vector3i getWindowPosition() {
        // The window opens at the block's position rather than the player's.
        return block.getPosition();
    }
}
