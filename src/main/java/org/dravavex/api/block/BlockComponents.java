/*
 * Declares the block component keys as constants and names them in a static initializer. Each
 * constant is a fresh key from key(), so keys stay distinct by identity even when they share a
 * value type. Once the field initializers have run, the static block walks the class's declared
 * fields by reflection and sets each key's name to its field name in lower case. Until its name is
 * set, a key's toString gives null.
 */
package org.dravavex.api.block;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.Locale;

import org.dravavex.api.block.component.AttackBlockHandler;
import org.dravavex.api.block.component.BlockAfterBreakHandler;
import org.dravavex.api.block.component.BlockDestroyHandler;
import org.dravavex.api.block.component.BlockExplosionHandler;
import org.dravavex.api.block.component.BlockLootHandler;
import org.dravavex.api.block.component.BlockShapeHandler;
import org.dravavex.api.block.component.BlockSupportShapeHandler;
import org.dravavex.api.block.component.BooleanBlockHandler;
import org.dravavex.api.block.component.BooleanStateHandler;
import org.dravavex.api.block.component.CollisionShapeHandler;
import org.dravavex.api.block.component.ComplexBlockHandler;
import org.dravavex.api.block.component.EntityBlockHandler;
import org.dravavex.api.block.component.EntityInsideBlockHandler;
import org.dravavex.api.block.component.FallOnBlockHandler;
import org.dravavex.api.block.component.FertilizeBlockHandler;
import org.dravavex.api.block.component.LightOcclusionShapeHandler;
import org.dravavex.api.block.component.LiquidChangeBlockHandler;
import org.dravavex.api.block.component.NeighborBlockHandler;
import org.dravavex.api.block.component.PickBlockHandler;
import org.dravavex.api.block.component.PlaceBlockHandler;
import org.dravavex.api.block.component.PlacementStateHandler;
import org.dravavex.api.block.component.RedstoneConnectionHandler;
import org.dravavex.api.block.component.RedstoneSignalHandler;
import org.dravavex.api.block.component.ReplaceBlockHandler;
import org.dravavex.api.block.component.SurviveBlockHandler;
import org.dravavex.api.block.component.TickBlockHandler;
import org.dravavex.api.block.component.UseBlockHandler;

/**
 * The keys of the block components. Each block type holds a value under each key, its own or the
 * key's default; the key's name is its constant's name in lower case.
 */
public final class BlockComponents {

    public static final BlockComponent<PlacementStateHandler> RESOLVE_PLACEMENT_STATE = key();
    public static final BlockComponent<ReplaceBlockHandler> CAN_BE_REPLACED = key();
    public static final BlockComponent<BooleanBlockHandler> CAN_BE_PLACED = key();
    public static final BlockComponent<PlaceBlockHandler> ON_PLACE = key();
    public static final BlockComponent<SurviveBlockHandler> CAN_SURVIVE = key();
    public static final BlockComponent<NeighborBlockHandler> ON_NEIGHBOUR_CHANGED = key();
    /**
     * ON_ADDED through START_FALLING all share ComplexBlockHandler as their value type; they are
     * told apart only by which key object is used.
     */
    public static final BlockComponent<ComplexBlockHandler> ON_ADDED = key();
    public static final BlockComponent<ComplexBlockHandler> ON_REMOVE = key();
    public static final BlockComponent<ComplexBlockHandler> ON_STATE_CHANGED = key();
    public static final BlockComponent<ComplexBlockHandler> ON_REDSTONE_UPDATE = key();
    public static final BlockComponent<ComplexBlockHandler> START_FALLING = key();
    /**
     * ON_TICK and ON_RANDOM_TICK share TickBlockHandler, so each block type holds one handler of
     * that kind under each of the two keys.
     */
    public static final BlockComponent<TickBlockHandler> ON_TICK = key();
    public static final BlockComponent<TickBlockHandler> ON_RANDOM_TICK = key();
    public static final BlockComponent<EntityInsideBlockHandler> ON_ENTITY_INSIDE = key();
    /**
     * ON_PROJECTILE_HIT and ON_STEP_ON share EntityBlockHandler in the same way.
     */
    public static final BlockComponent<EntityBlockHandler> ON_PROJECTILE_HIT = key();
    public static final BlockComponent<EntityBlockHandler> ON_STEP_ON = key();
    public static final BlockComponent<FallOnBlockHandler> ON_FALL_ON = key();
    public static final BlockComponent<UseBlockHandler> USE = key();
    public static final BlockComponent<AttackBlockHandler> ATTACK = key();
    public static final BlockComponent<BlockExplosionHandler> ON_EXPLOSION_HIT = key();
    public static final BlockComponent<BlockDestroyHandler> ON_DESTROY = key();
    public static final BlockComponent<BlockLootHandler> GET_LOOT = key();
    public static final BlockComponent<BlockAfterBreakHandler> AFTER_BREAK = key();
    public static final BlockComponent<PickBlockHandler> GET_PICK_BLOCK = key();
    public static final BlockComponent<FertilizeBlockHandler> FERTILIZE = key();
    /**
     * GET_REDSTONE_SIGNAL and GET_DIRECT_REDSTONE_SIGNAL likewise share RedstoneSignalHandler as
     * their value type.
     */
    public static final BlockComponent<RedstoneSignalHandler> GET_REDSTONE_SIGNAL = key();
    public static final BlockComponent<RedstoneSignalHandler> GET_DIRECT_REDSTONE_SIGNAL = key();
    public static final BlockComponent<RedstoneConnectionHandler> CONNECTS_TO_REDSTONE_WIRE = key();
    public static final BlockComponent<BooleanStateHandler> CONDUCTS_REDSTONE = key();
    public static final BlockComponent<LiquidChangeBlockHandler> ON_LIQUID_CHANGED = key();
    /**
     * The shape whose faces stop light from passing into or out of the block.
     */
    public static final BlockComponent<LightOcclusionShapeHandler> GET_LIGHT_OCCLUSION_SHAPE = key();
    /**
     * The shape a player selects and ray traces hit.
     */
    public static final BlockComponent<BlockShapeHandler> GET_OUTLINE_SHAPE = key();
    /**
     * The shape entities collide with.
     */
    public static final BlockComponent<CollisionShapeHandler> GET_COLLISION_SHAPE = key();
    /**
     * The shape that decides whether a face can hold up another block.
     */
    public static final BlockComponent<BlockSupportShapeHandler> GET_SUPPORT_SHAPE = key();

    static {
        // Static initializers run in textual order, after every field initializer above, so each
        // field already holds its key when it is read here.
        try {
            for (Field field : BlockComponents.class.getDeclaredFields()) {
                if (Modifier.isStatic(field.getModifiers()) && field.getType() == BlockComponent.class) {
                    ((BlockComponent<?>) field.get(null)).name = field.getName().toLowerCase(Locale.ROOT);
                }
            }
        } catch (IllegalAccessException e) {
            // Failing here aborts class initialization, and the JVM then reports any later use of
            // BlockComponents as NoClassDefFoundError.
            throw new ExceptionInInitializerError(e);
        }
    }

    /**
     * No instances; the class only holds the key constants.
     */
    private BlockComponents() {
    }

    /**
     * Each call creates a new, still unnamed key, and the declared type of the constant fixes T by
     * inference.
     */
    private static <T> BlockComponent<T> key() {
        return new BlockComponent<>();
    }
}
