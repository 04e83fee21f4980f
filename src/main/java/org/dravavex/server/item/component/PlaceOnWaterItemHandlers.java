package org.dravavex.server.item.component;

import lombok.experimental.UtilityClass;

import org.dravavex.api.block.Block;
import org.dravavex.api.entity.Entity;
import org.dravavex.api.item.ItemStack;
import org.dravavex.api.item.component.UseHandler;
import org.dravavex.api.item.component.UseOnHandler;
import org.dravavex.api.level.BlockShapeMode;
import org.dravavex.api.level.FluidCollisionMode;
import org.dravavex.api.level.RayTraceContext;
import org.dravavex.api.util.BlockHitResult;
import org.dravavex.api.util.CollisionContext;
import org.dravavex.api.util.Direction;
import org.dravavex.math.vector.Vector3f;
import org.dravavex.server.level.CloudLevel;
import org.dravavex.server.player.CloudPlayer;

/**
 * Item use handlers for items placed on the surface of a source fluid.
 */
@UtilityClass
public final class PlaceOnWaterItemHandlers {

    public final UseHandler USE = PlaceOnWaterItemHandlers::place;

    /**
     * Clicking a block ignores the clicked position and face and runs the same eye-line ray trace
     * as a plain use.
     */
    public final UseOnHandler USE_ON = (item, user, pos, face, clickPos) -> place(item, user);

    /**
     * Ray-traces up to 5 blocks against source fluids; the block just above the hit block is used as
     * the placement target, and the item is placed there if that spot holds no liquid.
     */
    private ItemStack place(ItemStack item, Entity user) {
        if (!(user instanceof CloudPlayer player) || player.isSpectator()) {
            return item;
        }

        CloudLevel level = player.getLevel();
        // The ray starts at eye height and reaches 5 blocks along the look direction. With
        // SOURCE_ONLY it stops on source fluid, so flowing liquid is passed over.
        Vector3f start = player.getPosition().add(0, player.getEyeHeight(), 0);
        Vector3f target = start.add(player.getDirectionVector().mul(5));
        var result = level.rayTraceBlocks(new RayTraceContext(start, target, BlockShapeMode.OUTLINE,
                FluidCollisionMode.SOURCE_ONLY, CollisionContext.of(player)));
        // A miss, or a hit block the player may not reach, leaves the item untouched.
        if (!(result instanceof BlockHitResult hitResult) || !player.canInteractWithBlock(hitResult.block().getPosition())) {
            return item;
        }

        // The target is the block directly above the hit. It may be unloaded, which returns null,
        // and it must be reachable and free of liquid, so placing is never done inside water.
        Block placing = level.getLoadedBlock(hitResult.block().getPosition().add(0, 1, 0));
        if (placing != null && player.canInteractWithBlock(placing.getPosition())
                && placing.getLiquid().isEmpty()) {
            ItemStack placed = level.tryPlaceBlock(placing, placing, Direction.UP, Vector3f.ZERO, item, player, true);
            // A null from tryPlaceBlock means nothing was placed, so the original stack is
            // returned.
            return placed == null ? item : placed;
        }
        return item;
    }
}
