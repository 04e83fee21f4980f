package org.dravavex.api.event.level;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import org.checkerframework.checker.nullness.qual.Nullable;
import org.dravavex.api.block.BlockChange;
import org.dravavex.api.block.TreeType;
import org.dravavex.api.event.Cancellable;
import org.dravavex.api.event.Event;
import org.dravavex.api.level.Location;
import org.dravavex.api.player.Player;

/**
 * Cancellable event for a tree or similar structure growing at a location. The player is set only
 * when a player grew it with bone meal.
 */
public class StructureGrowEvent extends Event implements Cancellable {

    private final Location location;
    private final TreeType treeType;
    private final boolean bonemeal;
    private final @Nullable Player player;
    /**
     * A copy owned by the event, so later edits to the caller's list do not reach it, nor the
     * reverse.
     */
    private final List<BlockChange> blocks;

    /**
     * Throws NullPointerException for a null location, tree type or list; a null player is
     * accepted, and nothing ties it to bonemeal.
     */
    public StructureGrowEvent(Location location, TreeType treeType, boolean bonemeal, @Nullable Player player,
                              List<BlockChange> blocks) {
        this.location = Objects.requireNonNull(location, "location");
        this.treeType = Objects.requireNonNull(treeType, "treeType");
        this.bonemeal = bonemeal;
        this.player = player;
        // The list is copied, so listeners may edit it even when the caller's list is immutable.
        this.blocks = new ArrayList<>(Objects.requireNonNull(blocks, "blocks"));
    }

    public Location getLocation() {
        return this.location;
    }

    public TreeType getTreeType() {
        return this.treeType;
    }

    public boolean isFromBonemeal() {
        return this.bonemeal;
    }

    /**
     * Null when no player grew the structure; check before use.
     */
    public @Nullable Player getPlayer() {
        return this.player;
    }

    /**
     * The blocks the structure will place; the mutable internal list, so listeners may add or
     * remove changes.
     */
    public List<BlockChange> getBlocks() {
        return this.blocks;
    }
}
