package org.dravavex.server.block.component;

import java.util.List;

import lombok.experimental.UtilityClass;

import org.dravavex.api.block.component.BlockLootHandler;
import org.dravavex.api.block.component.EntityInsideBlockHandler;
import org.dravavex.api.block.component.FallOnBlockHandler;
import org.dravavex.api.item.ItemStack;
import org.dravavex.api.item.ItemType;
import org.dravavex.server.entity.CloudEntity;
import org.dravavex.server.registry.CloudItemRegistry;

/**
 * The handlers most block types share.
 */
@UtilityClass
public class DefaultBlockHandlers {

    /**
     * A broken block drops its own item, if it has one.
     */
    public final BlockLootHandler GET_LOOT = (block, context) -> {
        // A null block item means the type has no item, so the block drops nothing.
        ItemType item = CloudItemRegistry.get().getBlockItem(block.getState().getType());
        return item == null ? List.of() : List.of(ItemStack.from(item));
    };

    /**
     * An entity landing on the block takes fall damage.
     */
    public final FallOnBlockHandler ON_FALL_ON = (block, entity, distance) -> {
        // Entities that are not CloudEntity take no fall damage.
        if (entity instanceof CloudEntity cloud) {
            cloud.applyFallDamage(distance);
        }
    };

    /**
     * Lava sets what enters it on fire for 15 seconds.
     */
    public final EntityInsideBlockHandler LAVA_ENTITY_INSIDE = (block, entity, precise) -> {
        if (entity instanceof CloudEntity cloud) {
            // The time is given in ticks: 15 s × 20 = 300. Each call sets it again, so staying in
            // lava keeps it at 15 seconds.
            cloud.setOnFire(15 * 20);
        }
    };
}
