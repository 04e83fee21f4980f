package org.dravavex.server.registry;

import lombok.experimental.UtilityClass;

import org.dravavex.api.block.BlockComponents;
import org.dravavex.api.block.FertilizationResult;
import org.dravavex.api.item.ItemStack;
import org.dravavex.api.item.ItemType;
import org.dravavex.server.block.component.DefaultBlockHandlers;
import org.dravavex.server.block.component.DefaultBlockPlaceHandler;
import org.dravavex.server.block.component.DefaultPlacementStateHandler;
import org.dravavex.server.block.component.GetCollisionShapeHandler;
import org.dravavex.server.block.component.GetOutlineShapeHandler;
import org.dravavex.server.block.component.LightOcclusionBlockHandlers;
import org.dravavex.server.level.collision.CloudVoxelShapes;

/**
 * Vanilla block behaviour: the default of every block component, which a block type keeps unless
 * it has its own.
 */
@UtilityClass
class VanillaBlockBehaviors {

    static void register(CloudBlockRegistry registry) {
        registerDefaults(registry);
    }

    private static void registerDefaults(CloudBlockRegistry registry) {
        registry.registerDefault(BlockComponents.RESOLVE_PLACEMENT_STATE, DefaultPlacementStateHandler.INSTANCE);
        registry.registerDefault(BlockComponents.CAN_BE_REPLACED, (block, placing, player, face, click) -> false);
        registry.registerDefault(BlockComponents.CAN_BE_PLACED, block -> true);
        registry.registerDefault(BlockComponents.ON_PLACE, new DefaultBlockPlaceHandler());
        registry.registerDefault(BlockComponents.CAN_SURVIVE, block -> true);
        registry.registerDefault(BlockComponents.ON_NEIGHBOUR_CHANGED, (block, neighbour) -> {
        });
        registry.registerDefault(BlockComponents.ON_ADDED, block -> {
        });
        registry.registerDefault(BlockComponents.ON_REMOVE, block -> {
        });
        registry.registerDefault(BlockComponents.ON_STATE_CHANGED, block -> {
        });
        registry.registerDefault(BlockComponents.ON_REDSTONE_UPDATE, block -> {
        });
        registry.registerDefault(BlockComponents.START_FALLING, block -> {
        });
        registry.registerDefault(BlockComponents.ON_TICK, (block, random) -> {
        });
        registry.registerDefault(BlockComponents.ON_RANDOM_TICK, (block, random) -> {
        });
        registry.registerDefault(BlockComponents.ON_ENTITY_INSIDE, (block, entity, precise) -> {
        });
        registry.registerDefault(BlockComponents.ON_PROJECTILE_HIT, (block, entity) -> {
        });
        registry.registerDefault(BlockComponents.ON_STEP_ON, (block, entity) -> {
        });
        registry.registerDefault(BlockComponents.ON_FALL_ON, DefaultBlockHandlers.ON_FALL_ON);
        registry.registerDefault(BlockComponents.USE, (block, player, face, held) -> false);
        registry.registerDefault(BlockComponents.ATTACK, (block, player, face) -> false);
        registry.registerDefault(BlockComponents.ON_EXPLOSION_HIT, (block, cause, source) ->
                block.getLevel().breakBlock(block.getPosition(), null, cause, true));
        registry.registerDefault(BlockComponents.ON_DESTROY, (block, cause) ->
                block.getLevel().breakBlock(block.getPosition(), null, cause, true));
        registry.registerDefault(BlockComponents.GET_LOOT, DefaultBlockHandlers.GET_LOOT);
        registry.registerDefault(BlockComponents.AFTER_BREAK, (block, context) -> {
        });
        registry.registerDefault(BlockComponents.GET_PICK_BLOCK, block -> {
            ItemType item = CloudItemRegistry.get().getBlockItem(block.getState().getType());
            return item == null ? ItemStack.EMPTY : ItemStack.from(item);
        });
        registry.registerDefault(BlockComponents.FERTILIZE, (block, player, random) -> FertilizationResult.none());
        registry.registerDefault(BlockComponents.GET_REDSTONE_SIGNAL, (block, face) -> 0);
        registry.registerDefault(BlockComponents.GET_DIRECT_REDSTONE_SIGNAL, (block, face) -> 0);
        registry.registerDefault(BlockComponents.CONNECTS_TO_REDSTONE_WIRE, (block, direction) -> false);
        // A block conducts a redstone signal through it when it is a whole solid cube.
        registry.registerDefault(BlockComponents.CONDUCTS_REDSTONE, state -> state.getCollisionShape().covers(CloudVoxelShapes.block()));
        registry.registerDefault(BlockComponents.ON_LIQUID_CHANGED, (block, previous) -> {
        });
        registry.registerDefault(BlockComponents.GET_LIGHT_OCCLUSION_SHAPE, LightOcclusionBlockHandlers.OUTLINE);
        registry.registerDefault(BlockComponents.GET_OUTLINE_SHAPE, new GetOutlineShapeHandler());
        registry.registerDefault(BlockComponents.GET_COLLISION_SHAPE, new GetCollisionShapeHandler());
        registry.registerDefault(BlockComponents.GET_SUPPORT_SHAPE, (state, context) -> state.getCollisionShape());
    }
}
