/*
 * Fills a CloudBlockRegistry with block component handlers: first one default per component
 * through registerDefault, then per-type handlers through register, grouped by family, and last
 * the blocks that keep a block entity. Each family method names its types directly, reads a block
 * tag through the registry, or scans BlockTypes.values() for a property such as a palette offset
 * or an id suffix. Many handler instances are shared across types, and survival predicates are
 * wrapped by checkSurvival so one test serves both the survival check and the neighbour reaction.
 * Nothing is kept between calls; all state lives in the registry passed in.
 */
package org.dravavex.server.registry;

import java.util.List;
import java.util.function.Consumer;

import lombok.experimental.UtilityClass;

import org.dravavex.api.block.BlockComponents;
import org.dravavex.api.block.BlockState;
import org.dravavex.api.block.BlockTagKey;
import org.dravavex.api.block.BlockTags;
import org.dravavex.api.block.BlockType;
import org.dravavex.api.block.BlockTypes;
import org.dravavex.api.block.FertilizationResult;
import org.dravavex.api.block.component.ComplexBlockHandler;
import org.dravavex.api.block.component.PlacementStateHandler;
import org.dravavex.api.item.ItemStack;
import org.dravavex.api.item.ItemType;
import org.dravavex.server.block.BlockGeometryData;
import org.dravavex.server.block.BlockPalette;
import org.dravavex.server.block.component.BigDripleafBlockHandlers;
import org.dravavex.server.block.component.BubbleColumnBlockHandlers;
import org.dravavex.server.block.component.CartographyTableBlockHandlers;
import org.dravavex.server.block.component.CauldronBlockHandlers;
import org.dravavex.server.block.component.ConduitBlockHandlers;
import org.dravavex.server.block.component.CoralBlockHandlers;
import org.dravavex.server.block.component.DefaultBlockHandlers;
import org.dravavex.server.block.component.DefaultBlockPlaceHandler;
import org.dravavex.server.block.component.DefaultPlacementStateHandler;
import org.dravavex.server.block.component.DriedGhastBlockHandlers;
import org.dravavex.server.block.component.FrogspawnBlockHandlers;
import org.dravavex.server.block.component.FrostedIceBlockHandlers;
import org.dravavex.server.block.component.GetCollisionShapeHandler;
import org.dravavex.server.block.component.GetOutlineShapeHandler;
import org.dravavex.server.block.component.IceBlockHandlers;
import org.dravavex.server.block.component.IceCrystalBlockHandlers;
import org.dravavex.server.block.component.IcicleBlockHandlers;
import org.dravavex.server.block.component.ItemFrameBlockHandlers;
import org.dravavex.server.block.component.KelpBlockHandlers;
import org.dravavex.server.block.component.LightOcclusionBlockHandlers;
import org.dravavex.server.block.component.LilyPadBlockHandlers;
import org.dravavex.server.block.component.MangrovePropaguleBlockHandlers;
import org.dravavex.server.block.component.ModelOffsetShapeHandler;
import org.dravavex.server.block.component.PointedDripstoneBlockHandlers;
import org.dravavex.server.block.component.RedstoneConnectionHandlers;
import org.dravavex.server.block.component.RedstoneWireBlockHandlers;
import org.dravavex.server.block.component.SeaPickleBlockHandlers;
import org.dravavex.server.block.component.SmallDripleafBlockHandlers;
import org.dravavex.server.block.component.SpeleothemBlockHandlers;
import org.dravavex.server.block.component.SugarCaneBlockHandlers;
import org.dravavex.server.block.component.TurtleEggBlockHandlers;
import org.dravavex.server.block.component.UnderwaterPlantBlockHandlers;
import org.dravavex.server.block.component.VegetationBlockHandlers;
import org.dravavex.server.block.util.BlockDestruction;
import org.dravavex.server.level.collision.CloudVoxelShapes;

/**
 * Vanilla block behaviour: the default of every block component, which a block type keeps unless
 * it has its own, and the handler sets of the vanilla block types.
 */
@UtilityClass
class VanillaBlockBehaviors {

    /**
     * Defaults go in first; the family methods and the block-entity blocks then add per-type
     * handlers, which a type uses only for the component they name.
     */
    static void register(CloudBlockRegistry registry) {
        registerDefaults(registry);
        registerBlocks(registry);
        registerBlockEntityBlocks(registry);
    }

    /**
     * The handler sets of the blocks without a block entity, one family at a time.
     */
    private static void registerBlocks(CloudBlockRegistry registry) {
        // None of these calls reads a handler that another one registered; each only adds its own
        // family's entries, reading tags and palette data.
        registerModelOffsetShapes(registry);
        registerLightOcclusion(registry);
        registerRedstoneConnections(registry);
        registerRedstoneWire(registry);
        registerLilyPad(registry);
        registerIce(registry);
        registerSpeleothems(registry);
        registerSeaPickle(registry);
        registerFrogspawn(registry);
        registerDriedGhast(registry);
        registerMangrove(registry);
        registerKelp(registry);
        registerSugarCane(registry);
        registerCorals(registry);
        registerBubbleColumn(registry);
        registerDripleaves(registry);
        registerSeagrass(registry);
        registerTurtleEgg(registry);
        registerCartographyTable(registry);
    }

    /**
     * Types whose shapes the palette shifts by position: the outline and collision shapes take
     * the model offset; the rest keep the default handlers.
     */
    private static void registerModelOffsetShapes(CloudBlockRegistry registry) {
        // Scans every type in BlockTypes, not only the ones other families name, and each of its
        // states, asking the palette for geometry.
        for (BlockType type : BlockTypes.values()) {
            boolean outline = false;
            boolean collision = false;
            for (BlockState state : type.getStates()) {
                BlockGeometryData geometry = BlockPalette.INSTANCE.getGeometry(state);
                // The |= makes each flag sticky, so one state with an offset gives the whole type
                // the handler. For a type with state A, without geometry, and state B, with only
                // an outline offset, outline ends true and collision false, so only the outline
                // handler is registered. A state with null geometry counts as having no offset.
                outline |= geometry != null && geometry.outlineOffset() != null;
                collision |= geometry != null && geometry.collisionOffset() != null;
            }
            if (outline) {
                // Both handlers read the same palette; the boolean is the only thing that tells
                // the outline instance from the collision one. Types with no offset in any state
                // keep the default shape handlers.
                registry.register(type, BlockComponents.GET_OUTLINE_SHAPE, new ModelOffsetShapeHandler(BlockPalette.INSTANCE, true));
            }
            if (collision) {
                registry.register(type, BlockComponents.GET_COLLISION_SHAPE, new ModelOffsetShapeHandler(BlockPalette.INSTANCE, false));
            }
        }
    }

    private static void registerLightOcclusion(CloudBlockRegistry registry) {
        // Stairs come from the registry's tag, so the set follows the tag data rather than a list
        // here.
        forEach(registry, BlockTags.STAIRS, type -> registry.register(type, BlockComponents.GET_LIGHT_OCCLUSION_SHAPE, LightOcclusionBlockHandlers.STAIRS));
        for (BlockType type : BlockTypes.values()) {
            // Matches by id path suffix with the namespace ignored: a path such as x_shelf
            // matches, while shelf alone, with no underscore, does not.
            if (type.getId().getPath().endsWith("_shelf")) {
                registry.register(type, BlockComponents.GET_LIGHT_OCCLUSION_SHAPE, LightOcclusionBlockHandlers.SHELF);
            }
        }
        // The lectern and end portal frame get their own occlusion shapes; types outside these
        // four groups keep the outline-based default.
        registry.register(BlockTypes.LECTERN, BlockComponents.GET_LIGHT_OCCLUSION_SHAPE, LightOcclusionBlockHandlers.LECTERN);
        registry.register(BlockTypes.END_PORTAL_FRAME, BlockComponents.GET_LIGHT_OCCLUSION_SHAPE, LightOcclusionBlockHandlers.END_PORTAL_FRAME);
    }

    /**
     * Which sides redstone wire connects to: repeaters along their axis, an observer on its face,
     * the power sources on every side. The redstone block gives full power and, being a source,
     * doesn't pass power through.
     */
    private static void registerRedstoneConnections(CloudBlockRegistry registry) {
        // Powered and unpowered repeaters are separate block types; both get the same handler, so
        // switching between them leaves the wire connection rule unchanged.
        registry.register(BlockTypes.UNPOWERED_REPEATER, BlockComponents.CONNECTS_TO_REDSTONE_WIRE, RedstoneConnectionHandlers.REPEATER);
        registry.register(BlockTypes.POWERED_REPEATER, BlockComponents.CONNECTS_TO_REDSTONE_WIRE, RedstoneConnectionHandlers.REPEATER);
        registry.register(BlockTypes.OBSERVER, BlockComponents.CONNECTS_TO_REDSTONE_WIRE, RedstoneConnectionHandlers.OBSERVER);
        // Each type in this list shares the one ALL_SIDES instance, the same that the tagged
        // buttons, plates and rods get below.
        for (BlockType source : List.of(BlockTypes.REDSTONE_BLOCK, BlockTypes.REDSTONE_TORCH, BlockTypes.UNLIT_REDSTONE_TORCH,
                BlockTypes.LEVER, BlockTypes.DAYLIGHT_DETECTOR, BlockTypes.DAYLIGHT_DETECTOR_INVERTED, BlockTypes.TRIPWIRE_HOOK,
                BlockTypes.TRAPPED_CHEST, BlockTypes.TARGET, BlockTypes.DETECTOR_RAIL, BlockTypes.SCULK_SENSOR,
                BlockTypes.CALIBRATED_SCULK_SENSOR, BlockTypes.UNPOWERED_COMPARATOR, BlockTypes.POWERED_COMPARATOR)) {
            registry.register(source, BlockComponents.CONNECTS_TO_REDSTONE_WIRE, RedstoneConnectionHandlers.ALL_SIDES);
        }
        // Buttons, pressure plates and lightning rods are taken from their tags rather than
        // listed, so new tag members connect without a change here.
        forEach(registry, BlockTags.BUTTON, type -> registry.register(type, BlockComponents.CONNECTS_TO_REDSTONE_WIRE, RedstoneConnectionHandlers.ALL_SIDES));
        forEach(registry, BlockTags.PRESSURE_PLATE, type -> registry.register(type, BlockComponents.CONNECTS_TO_REDSTONE_WIRE, RedstoneConnectionHandlers.ALL_SIDES));
        forEach(registry, BlockTags.LIGHTNING_RODS, type -> registry.register(type, BlockComponents.CONNECTS_TO_REDSTONE_WIRE, RedstoneConnectionHandlers.ALL_SIDES));
        // The signal is a constant 15 on every face, whatever the block's state; the default
        // returns 0.
        registry.register(BlockTypes.REDSTONE_BLOCK, BlockComponents.GET_REDSTONE_SIGNAL, (block, face) -> 15);
        // Replaces the whole-cube test of the CONDUCTS_REDSTONE default with a constant false for
        // every state of the redstone block.
        registry.register(BlockTypes.REDSTONE_BLOCK, BlockComponents.CONDUCTS_REDSTONE, state -> false);
    }

    private static void registerRedstoneWire(CloudBlockRegistry registry) {
        // Wire takes ten components from its own set; its connection rule is WIRE, not the
        // ALL_SIDES of the power sources.
        BlockType wire = BlockTypes.REDSTONE_WIRE;
        registry.register(wire, BlockComponents.RESOLVE_PLACEMENT_STATE, RedstoneWireBlockHandlers.RESOLVE_PLACEMENT_STATE);
        registry.register(wire, BlockComponents.CAN_SURVIVE, RedstoneWireBlockHandlers.CAN_SURVIVE);
        registry.register(wire, BlockComponents.ON_NEIGHBOUR_CHANGED, RedstoneWireBlockHandlers.ON_NEIGHBOUR_CHANGED);
        registry.register(wire, BlockComponents.ON_REDSTONE_UPDATE, RedstoneWireBlockHandlers.ON_REDSTONE_UPDATE);
        registry.register(wire, BlockComponents.ON_ADDED, RedstoneWireBlockHandlers.ON_ADDED);
        registry.register(wire, BlockComponents.ON_REMOVE, RedstoneWireBlockHandlers.ON_REMOVE);
        registry.register(wire, BlockComponents.GET_REDSTONE_SIGNAL, RedstoneWireBlockHandlers.GET_REDSTONE_SIGNAL);
        registry.register(wire, BlockComponents.GET_DIRECT_REDSTONE_SIGNAL, RedstoneWireBlockHandlers.GET_DIRECT_REDSTONE_SIGNAL);
        registry.register(wire, BlockComponents.USE, RedstoneWireBlockHandlers.USE);
        registry.register(wire, BlockComponents.CONNECTS_TO_REDSTONE_WIRE, RedstoneConnectionHandlers.WIRE);
    }

    private static void registerLilyPad(CloudBlockRegistry registry) {
        registry.register(BlockTypes.WATERLILY, BlockComponents.CAN_SURVIVE, LilyPadBlockHandlers.CAN_SURVIVE);
        // checkSurvival wraps the same CAN_SURVIVE predicate registered above, so the neighbour
        // reaction tests exactly what the survival check tests; the sea pickle and dead corals use
        // the same pattern.
        registry.register(BlockTypes.WATERLILY, BlockComponents.ON_NEIGHBOUR_CHANGED, VegetationBlockHandlers.checkSurvival(LilyPadBlockHandlers.CAN_SURVIVE));
        registry.register(BlockTypes.WATERLILY, BlockComponents.ON_ENTITY_INSIDE, LilyPadBlockHandlers.ON_ENTITY_INSIDE);
    }

    /**
     * Ice, frosted ice and the ice crystal.
     */
    private static void registerIce(CloudBlockRegistry registry) {
        // Ice handles breaking and random ticks; frosted ice instead has added and removed hooks,
        // a tick handler and its own pick block.
        registry.register(BlockTypes.ICE, BlockComponents.AFTER_BREAK, IceBlockHandlers.AFTER_BREAK);
        registry.register(BlockTypes.ICE, BlockComponents.ON_RANDOM_TICK, IceBlockHandlers.ON_RANDOM_TICK);
        registry.register(BlockTypes.FROSTED_ICE, BlockComponents.ON_ADDED, FrostedIceBlockHandlers.ON_ADDED);
        registry.register(BlockTypes.FROSTED_ICE, BlockComponents.ON_REMOVE, FrostedIceBlockHandlers.ON_REMOVE);
        registry.register(BlockTypes.FROSTED_ICE, BlockComponents.ON_TICK, FrostedIceBlockHandlers.ON_TICK);
        registry.register(BlockTypes.FROSTED_ICE, BlockComponents.GET_PICK_BLOCK, FrostedIceBlockHandlers.GET_PICK_BLOCK);
        // The ice crystal resolves its placement state, checks survival and rechecks on neighbour
        // changes from its own handler set.
        registry.register(BlockTypes.ICE_CRYSTAL, BlockComponents.RESOLVE_PLACEMENT_STATE, IceCrystalBlockHandlers.RESOLVE_PLACEMENT_STATE);
        registry.register(BlockTypes.ICE_CRYSTAL, BlockComponents.CAN_SURVIVE, IceCrystalBlockHandlers.CAN_SURVIVE);
        registry.register(BlockTypes.ICE_CRYSTAL, BlockComponents.ON_NEIGHBOUR_CHANGED, IceCrystalBlockHandlers.ON_NEIGHBOUR_CHANGED);
    }

    /**
     * Pointed dripstone, the sulfur spike and the icicle share the speleothem set; each grows by
     * its own random tick: dripstone under a dripping source, the sulfur spike from a sulfur block
     * above, the icicle from packed ice.
     */
    private static void registerSpeleothems(CloudBlockRegistry registry) {
        // The three types take seven components each from the shared SpeleothemBlockHandlers
        // instances, so changing one of those handlers changes all three.
        for (BlockType type : List.of(BlockTypes.POINTED_DRIPSTONE, BlockTypes.SULFUR_SPIKE, BlockTypes.ICICLE)) {
            registry.register(type, BlockComponents.RESOLVE_PLACEMENT_STATE, SpeleothemBlockHandlers.RESOLVE_PLACEMENT_STATE);
            registry.register(type, BlockComponents.CAN_SURVIVE, SpeleothemBlockHandlers.CAN_SURVIVE);
            registry.register(type, BlockComponents.START_FALLING, SpeleothemBlockHandlers.START_FALLING);
            registry.register(type, BlockComponents.ON_NEIGHBOUR_CHANGED, SpeleothemBlockHandlers.ON_NEIGHBOUR_CHANGED);
            registry.register(type, BlockComponents.ON_TICK, SpeleothemBlockHandlers.ON_TICK);
            registry.register(type, BlockComponents.ON_FALL_ON, SpeleothemBlockHandlers.ON_FALL_ON);
            registry.register(type, BlockComponents.ON_PROJECTILE_HIT, SpeleothemBlockHandlers.ON_PROJECTILE_HIT);
        }
        // Random ticks differ per type and so sit outside the loop: dripstone has its own handler,
        // the sulfur spike a naturalGrowth instance, the icicle its own below.
        registry.register(BlockTypes.POINTED_DRIPSTONE, BlockComponents.ON_RANDOM_TICK, PointedDripstoneBlockHandlers.ON_RANDOM_TICK);
        // A spike grows while it hangs from sulfur and is at most seven blocks long, as far as
        // dripstone looks for its growing tip.
        registry.register(BlockTypes.SULFUR_SPIKE, BlockComponents.ON_RANDOM_TICK, SpeleothemBlockHandlers.naturalGrowth(BlockTypes.SULFUR, 7));
        // The icicle's placement handler is registered a second time for this component, after the
        // shared speleothem one; moving it above the loop changes which of the two is registered
        // last.
        registry.register(BlockTypes.ICICLE, BlockComponents.RESOLVE_PLACEMENT_STATE, IcicleBlockHandlers.RESOLVE_PLACEMENT_STATE);
        registry.register(BlockTypes.ICICLE, BlockComponents.ON_RANDOM_TICK, IcicleBlockHandlers.ON_RANDOM_TICK);
    }

    private static void registerSeaPickle(CloudBlockRegistry registry) {
        BlockType pickle = BlockTypes.SEA_PICKLE;
        // The sea pickle and the turtle egg are the only types in this file that override
        // CAN_BE_REPLACED, whose default is false.
        registry.register(pickle, BlockComponents.CAN_BE_REPLACED, SeaPickleBlockHandlers.CAN_BE_REPLACED);
        registry.register(pickle, BlockComponents.RESOLVE_PLACEMENT_STATE, SeaPickleBlockHandlers.RESOLVE_PLACEMENT_STATE);
        registry.register(pickle, BlockComponents.CAN_SURVIVE, SeaPickleBlockHandlers.CAN_SURVIVE);
        // The neighbour reaction wraps the same pickle survival predicate, as the lily pad does.
        registry.register(pickle, BlockComponents.ON_NEIGHBOUR_CHANGED, VegetationBlockHandlers.checkSurvival(SeaPickleBlockHandlers.CAN_SURVIVE));
        registry.register(pickle, BlockComponents.GET_LOOT, SeaPickleBlockHandlers.GET_LOOT);
        registry.register(pickle, BlockComponents.FERTILIZE, SeaPickleBlockHandlers.FERTILIZE);
    }

    private static void registerFrogspawn(CloudBlockRegistry registry) {
        // Frogspawn keeps the default placement and reacts to state and neighbour changes, ticks
        // and entities inside.
        BlockType frogspawn = BlockTypes.FROG_SPAWN;
        registry.register(frogspawn, BlockComponents.CAN_SURVIVE, FrogspawnBlockHandlers.CAN_SURVIVE);
        registry.register(frogspawn, BlockComponents.ON_STATE_CHANGED, FrogspawnBlockHandlers.ON_STATE_CHANGED);
        registry.register(frogspawn, BlockComponents.ON_NEIGHBOUR_CHANGED, FrogspawnBlockHandlers.ON_NEIGHBOUR_CHANGED);
        registry.register(frogspawn, BlockComponents.ON_TICK, FrogspawnBlockHandlers.ON_TICK);
        registry.register(frogspawn, BlockComponents.ON_ENTITY_INSIDE, FrogspawnBlockHandlers.ON_ENTITY_INSIDE);
    }

    private static void registerDriedGhast(CloudBlockRegistry registry) {
        // The dried ghast has no survival or placement handlers; it reacts to being added, to a
        // liquid change and to both kinds of tick.
        BlockType ghast = BlockTypes.DRIED_GHAST;
        registry.register(ghast, BlockComponents.ON_ADDED, DriedGhastBlockHandlers.ON_ADDED);
        registry.register(ghast, BlockComponents.ON_LIQUID_CHANGED, DriedGhastBlockHandlers.ON_LIQUID_CHANGED);
        registry.register(ghast, BlockComponents.ON_RANDOM_TICK, DriedGhastBlockHandlers.ON_RANDOM_TICK);
        registry.register(ghast, BlockComponents.ON_TICK, DriedGhastBlockHandlers.ON_TICK);
    }

    /**
     * The propagule, and the leaves that bone meal makes hang a new one.
     */
    private static void registerMangrove(CloudBlockRegistry registry) {
        BlockType propagule = BlockTypes.MANGROVE_PROPAGULE;
        // The propagule takes seven components from its set, including its own loot and pick
        // block.
        registry.register(propagule, BlockComponents.RESOLVE_PLACEMENT_STATE, MangrovePropaguleBlockHandlers.RESOLVE_PLACEMENT_STATE);
        registry.register(propagule, BlockComponents.CAN_SURVIVE, MangrovePropaguleBlockHandlers.CAN_SURVIVE);
        registry.register(propagule, BlockComponents.ON_NEIGHBOUR_CHANGED, MangrovePropaguleBlockHandlers.ON_NEIGHBOUR_CHANGED);
        registry.register(propagule, BlockComponents.ON_RANDOM_TICK, MangrovePropaguleBlockHandlers.ON_RANDOM_TICK);
        registry.register(propagule, BlockComponents.FERTILIZE, MangrovePropaguleBlockHandlers.FERTILIZE);
        registry.register(propagule, BlockComponents.GET_LOOT, MangrovePropaguleBlockHandlers.GET_LOOT);
        registry.register(propagule, BlockComponents.GET_PICK_BLOCK, MangrovePropaguleBlockHandlers.GET_PICK_BLOCK);
        // The leaves' only handler here is a FERTILIZE taken from the propagule's handler set.
        registry.register(BlockTypes.MANGROVE_LEAVES, BlockComponents.FERTILIZE, MangrovePropaguleBlockHandlers.FERTILIZE_LEAVES);
    }

    private static void registerKelp(CloudBlockRegistry registry) {
        // Kelp has both kinds of tick and a removal hook alongside its placement, survival, loot
        // and pick block handlers.
        BlockType kelp = BlockTypes.KELP;
        registry.register(kelp, BlockComponents.RESOLVE_PLACEMENT_STATE, KelpBlockHandlers.RESOLVE_PLACEMENT_STATE);
        registry.register(kelp, BlockComponents.CAN_SURVIVE, KelpBlockHandlers.CAN_SURVIVE);
        registry.register(kelp, BlockComponents.ON_NEIGHBOUR_CHANGED, KelpBlockHandlers.ON_NEIGHBOUR_CHANGED);
        registry.register(kelp, BlockComponents.ON_TICK, KelpBlockHandlers.ON_TICK);
        registry.register(kelp, BlockComponents.ON_RANDOM_TICK, KelpBlockHandlers.ON_RANDOM_TICK);
        registry.register(kelp, BlockComponents.ON_REMOVE, KelpBlockHandlers.ON_REMOVE);
        registry.register(kelp, BlockComponents.FERTILIZE, KelpBlockHandlers.FERTILIZE);
        registry.register(kelp, BlockComponents.GET_LOOT, KelpBlockHandlers.GET_LOOT);
        registry.register(kelp, BlockComponents.GET_PICK_BLOCK, KelpBlockHandlers.GET_PICK_BLOCK);
    }

    private static void registerSugarCane(CloudBlockRegistry registry) {
        // Sugar cane has no placement or removal hooks of its own, unlike kelp, but shares its
        // tick, bone meal, loot and pick block pattern.
        BlockType reeds = BlockTypes.REEDS;
        registry.register(reeds, BlockComponents.CAN_SURVIVE, SugarCaneBlockHandlers.CAN_SURVIVE);
        registry.register(reeds, BlockComponents.ON_NEIGHBOUR_CHANGED, SugarCaneBlockHandlers.ON_NEIGHBOUR_CHANGED);
        registry.register(reeds, BlockComponents.ON_TICK, SugarCaneBlockHandlers.ON_TICK);
        registry.register(reeds, BlockComponents.ON_RANDOM_TICK, SugarCaneBlockHandlers.ON_RANDOM_TICK);
        registry.register(reeds, BlockComponents.FERTILIZE, SugarCaneBlockHandlers.FERTILIZE);
        registry.register(reeds, BlockComponents.GET_LOOT, SugarCaneBlockHandlers.GET_LOOT);
        registry.register(reeds, BlockComponents.GET_PICK_BLOCK, SugarCaneBlockHandlers.GET_PICK_BLOCK);
    }

    /**
     * Per colour: the live coral, fans and block die out of water into their dead forms, checked
     * when they are written, when a neighbour changes and when they lose the water they stood in;
     * every coral and fan, live or dead, needs its support, and a fan item places a floor or a
     * wall fan by the face it is placed against.
     */
    private static void registerCorals(CloudBlockRegistry registry) {
        // One row per colour, eight types in a fixed order: coral, fan, wall fan, block, then the
        // dead forms in the same order, so colour[i + 4] is the dead form of colour[i]. The loop
        // below depends on this layout.
        BlockType[][] colours = {
                {BlockTypes.TUBE_CORAL, BlockTypes.TUBE_CORAL_FAN, BlockTypes.TUBE_CORAL_WALL_FAN, BlockTypes.TUBE_CORAL_BLOCK,
                        BlockTypes.DEAD_TUBE_CORAL, BlockTypes.DEAD_TUBE_CORAL_FAN, BlockTypes.DEAD_TUBE_CORAL_WALL_FAN, BlockTypes.DEAD_TUBE_CORAL_BLOCK},
                {BlockTypes.BRAIN_CORAL, BlockTypes.BRAIN_CORAL_FAN, BlockTypes.BRAIN_CORAL_WALL_FAN, BlockTypes.BRAIN_CORAL_BLOCK,
                        BlockTypes.DEAD_BRAIN_CORAL, BlockTypes.DEAD_BRAIN_CORAL_FAN, BlockTypes.DEAD_BRAIN_CORAL_WALL_FAN, BlockTypes.DEAD_BRAIN_CORAL_BLOCK},
                {BlockTypes.BUBBLE_CORAL, BlockTypes.BUBBLE_CORAL_FAN, BlockTypes.BUBBLE_CORAL_WALL_FAN, BlockTypes.BUBBLE_CORAL_BLOCK,
                        BlockTypes.DEAD_BUBBLE_CORAL, BlockTypes.DEAD_BUBBLE_CORAL_FAN, BlockTypes.DEAD_BUBBLE_CORAL_WALL_FAN, BlockTypes.DEAD_BUBBLE_CORAL_BLOCK},
                {BlockTypes.FIRE_CORAL, BlockTypes.FIRE_CORAL_FAN, BlockTypes.FIRE_CORAL_WALL_FAN, BlockTypes.FIRE_CORAL_BLOCK,
                        BlockTypes.DEAD_FIRE_CORAL, BlockTypes.DEAD_FIRE_CORAL_FAN, BlockTypes.DEAD_FIRE_CORAL_WALL_FAN, BlockTypes.DEAD_FIRE_CORAL_BLOCK},
                {BlockTypes.HORN_CORAL, BlockTypes.HORN_CORAL_FAN, BlockTypes.HORN_CORAL_WALL_FAN, BlockTypes.HORN_CORAL_BLOCK,
                        BlockTypes.DEAD_HORN_CORAL, BlockTypes.DEAD_HORN_CORAL_FAN, BlockTypes.DEAD_HORN_CORAL_WALL_FAN, BlockTypes.DEAD_HORN_CORAL_BLOCK},
        };
        for (BlockType[] colour : colours) {
            // Each colour builds its two placement handlers once and shares them between its fan
            // types. The live handler gets the live floor and wall fans and the dead pair; the
            // dead handler gets the dead pair in both places, so it is given no live type.
            PlacementStateHandler livePlacement = CoralBlockHandlers.fanPlacement(colour[1], colour[2], colour[5], colour[6]);
            PlacementStateHandler deadPlacement = CoralBlockHandlers.fanPlacement(colour[5], colour[6], colour[5], colour[6]);
            // live runs over indexes 0 to 3, the live forms; dead forms are reached only through
            // live + 4. For live = 2 the type is the wall fan and dead is colour[6], the dead wall
            // fan.
            for (int live = 0; live < 4; live++) {
                BlockType type = colour[live];
                BlockType dead = colour[live + 4];
                // State, neighbour, liquid and tick handlers go on the live forms only; the dead
                // forms get none of them.
                registry.register(type, BlockComponents.ON_STATE_CHANGED, CoralBlockHandlers.ON_STATE_CHANGED);
                registry.register(type, BlockComponents.ON_NEIGHBOUR_CHANGED, CoralBlockHandlers.ON_NEIGHBOUR_CHANGED);
                // Adapts the two-argument liquid hook to the one-argument state-change handler,
                // dropping the previous liquid, so losing water runs the same check as a state
                // change.
                registry.register(type, BlockComponents.ON_LIQUID_CHANGED, (block, previous) -> CoralBlockHandlers.ON_STATE_CHANGED.execute(block));
                // die is built per type with that type's own dead form, so a live fan ticks into a
                // dead fan and a coral block into a dead coral block.
                registry.register(type, BlockComponents.ON_TICK, CoralBlockHandlers.die(dead));
                // Indexes 0 to 2 are the coral and the two fans; the coral block at 3 and its dead
                // block get no survival check and keep the default, which returns true.
                if (live < 3) {
                    registry.register(type, BlockComponents.CAN_SURVIVE, CoralBlockHandlers.CAN_SURVIVE);
                    registry.register(dead, BlockComponents.CAN_SURVIVE, CoralBlockHandlers.CAN_SURVIVE);
                    // Dead forms have no state handler, so their survival is rechecked only on
                    // neighbour changes, through the same checkSurvival wrapping as the lily pad.
                    registry.register(dead, BlockComponents.ON_NEIGHBOUR_CHANGED, VegetationBlockHandlers.checkSurvival(CoralBlockHandlers.CAN_SURVIVE));
                }
                // Only the floor and wall fans, indexes 1 and 2, get a placement handler; both fan
                // types of a colour share the one instance built above.
                if (live == 1 || live == 2) {
                    registry.register(type, BlockComponents.RESOLVE_PLACEMENT_STATE, livePlacement);
                    registry.register(dead, BlockComponents.RESOLVE_PLACEMENT_STATE, deadPlacement);
                }
            }
        }
    }

    /**
     * A column forms in the still water over soul sand (pushing up) or magma (dragging down) and
     * clears when its source goes: the source, and water, schedule the water above a source to
     * form, the water's tick runs the column up, and a column cell rechecks itself when a
     * neighbour changes.
     */
    private static void registerBubbleColumn(CloudBlockRegistry registry) {
        // The column's tick ignores the random source and reruns update; a neighbour change calls
        // schedule rather than update directly.
        registry.register(BlockTypes.BUBBLE_COLUMN, BlockComponents.ON_ENTITY_INSIDE, BubbleColumnBlockHandlers.ON_ENTITY_INSIDE);
        registry.register(BlockTypes.BUBBLE_COLUMN, BlockComponents.ON_TICK, (block, random) -> BubbleColumnBlockHandlers.update(block));
        registry.register(BlockTypes.BUBBLE_COLUMN, BlockComponents.ON_NEIGHBOUR_CHANGED, (block, neighbour) -> BubbleColumnBlockHandlers.schedule(block));
        // Water gets the same update on its tick as the column cells and schedules formation on
        // itself when added or when a neighbour changes; no other family here registers handlers
        // for water.
        registry.register(BlockTypes.WATER, BlockComponents.ON_TICK, (block, random) -> BubbleColumnBlockHandlers.update(block));
        registry.register(BlockTypes.WATER, BlockComponents.ON_ADDED, BubbleColumnBlockHandlers::scheduleFormation);
        registry.register(BlockTypes.WATER, BlockComponents.ON_NEIGHBOUR_CHANGED, (block, neighbour) -> BubbleColumnBlockHandlers.scheduleFormation(block));
        // getRelative(0, 1, 0) is the block one above, so a source block schedules formation in
        // the water over it, not in itself.
        ComplexBlockHandler formAbove = block -> BubbleColumnBlockHandlers.scheduleFormation(block.getRelative(0, 1, 0));
        // Push-up and drag-down sources get the same two handlers from their tags; nothing here
        // tells the two apart.
        for (BlockTagKey tag : List.of(BlockTags.ENABLES_BUBBLE_COLUMN_PUSH_UP, BlockTags.ENABLES_BUBBLE_COLUMN_DRAG_DOWN)) {
            forEach(registry, tag, type -> {
                registry.register(type, BlockComponents.ON_ADDED, formAbove);
                registry.register(type, BlockComponents.ON_NEIGHBOUR_CHANGED, (block, neighbour) -> formAbove.execute(block));
            });
        }
    }

    private static void registerDripleaves(CloudBlockRegistry registry) {
        // The big dripleaf takes ten components from its set, among them its own projectile hit,
        // loot and pick block.
        BlockType big = BlockTypes.BIG_DRIPLEAF;
        registry.register(big, BlockComponents.RESOLVE_PLACEMENT_STATE, BigDripleafBlockHandlers.RESOLVE_PLACEMENT_STATE);
        registry.register(big, BlockComponents.CAN_SURVIVE, BigDripleafBlockHandlers.CAN_SURVIVE);
        registry.register(big, BlockComponents.ON_NEIGHBOUR_CHANGED, BigDripleafBlockHandlers.ON_NEIGHBOUR_CHANGED);
        registry.register(big, BlockComponents.ON_STATE_CHANGED, BigDripleafBlockHandlers.ON_STATE_CHANGED);
        registry.register(big, BlockComponents.ON_ENTITY_INSIDE, BigDripleafBlockHandlers.ON_ENTITY_INSIDE);
        registry.register(big, BlockComponents.ON_PROJECTILE_HIT, BigDripleafBlockHandlers.ON_PROJECTILE_HIT);
        registry.register(big, BlockComponents.ON_TICK, BigDripleafBlockHandlers.ON_TICK);
        registry.register(big, BlockComponents.FERTILIZE, BigDripleafBlockHandlers.FERTILIZE);
        registry.register(big, BlockComponents.GET_LOOT, BigDripleafBlockHandlers.GET_LOOT);
        registry.register(big, BlockComponents.GET_PICK_BLOCK, BigDripleafBlockHandlers.GET_PICK_BLOCK);
        BlockType small = BlockTypes.SMALL_DRIPLEAF_BLOCK;
        registry.register(small, BlockComponents.RESOLVE_PLACEMENT_STATE, SmallDripleafBlockHandlers.RESOLVE_PLACEMENT_STATE);
        // The small dripleaf is the only type in this file that overrides CAN_BE_PLACED, whose
        // default is true.
        registry.register(small, BlockComponents.CAN_BE_PLACED, SmallDripleafBlockHandlers.CAN_BE_PLACED);
        registry.register(small, BlockComponents.CAN_SURVIVE, SmallDripleafBlockHandlers.CAN_SURVIVE);
        registry.register(small, BlockComponents.ON_PLACE, SmallDripleafBlockHandlers.ON_PLACE);
        registry.register(small, BlockComponents.ON_DESTROY, SmallDripleafBlockHandlers.ON_DESTROY);
        registry.register(small, BlockComponents.ON_STATE_CHANGED, SmallDripleafBlockHandlers.ON_STATE_CHANGED);
        registry.register(small, BlockComponents.ON_NEIGHBOUR_CHANGED, SmallDripleafBlockHandlers.ON_NEIGHBOUR_CHANGED);
        registry.register(small, BlockComponents.ON_TICK, SmallDripleafBlockHandlers.ON_TICK);
        registry.register(small, BlockComponents.FERTILIZE, SmallDripleafBlockHandlers.FERTILIZE);
    }

    /**
     * Seagrass, the underwater plant set.
     */
    private static void registerSeagrass(CloudBlockRegistry registry) {
        // Seagrass has no placement or tick handlers; besides survival and bone meal it overrides
        // destruction and loot.
        BlockType seagrass = BlockTypes.SEAGRASS;
        registry.register(seagrass, BlockComponents.CAN_SURVIVE, UnderwaterPlantBlockHandlers.CAN_SURVIVE);
        registry.register(seagrass, BlockComponents.FERTILIZE, UnderwaterPlantBlockHandlers.FERTILIZE);
        registry.register(seagrass, BlockComponents.ON_NEIGHBOUR_CHANGED, UnderwaterPlantBlockHandlers.ON_NEIGHBOUR_CHANGED);
        registry.register(seagrass, BlockComponents.ON_DESTROY, UnderwaterPlantBlockHandlers.ON_DESTROY);
        registry.register(seagrass, BlockComponents.GET_LOOT, UnderwaterPlantBlockHandlers.GET_LOOT);
    }

    private static void registerTurtleEgg(CloudBlockRegistry registry) {
        BlockType egg = BlockTypes.TURTLE_EGG;
        // ON_STEP_ON is registered for no other type in this file; the egg also overrides
        // CAN_BE_REPLACED, placement and destruction.
        registry.register(egg, BlockComponents.ON_ADDED, TurtleEggBlockHandlers.ON_ADDED);
        registry.register(egg, BlockComponents.CAN_BE_REPLACED, TurtleEggBlockHandlers.CAN_BE_REPLACED);
        registry.register(egg, BlockComponents.RESOLVE_PLACEMENT_STATE, TurtleEggBlockHandlers.RESOLVE_PLACEMENT_STATE);
        registry.register(egg, BlockComponents.ON_PLACE, TurtleEggBlockHandlers.ON_PLACE);
        registry.register(egg, BlockComponents.ON_DESTROY, TurtleEggBlockHandlers.ON_DESTROY);
        registry.register(egg, BlockComponents.ON_STEP_ON, TurtleEggBlockHandlers.ON_STEP_ON);
        registry.register(egg, BlockComponents.ON_FALL_ON, TurtleEggBlockHandlers.ON_FALL_ON);
        registry.register(egg, BlockComponents.ON_RANDOM_TICK, TurtleEggBlockHandlers.ON_RANDOM_TICK);
    }

    private static void registerCartographyTable(CloudBlockRegistry registry) {
        // The table needs only USE; every other component keeps its default.
        registry.register(BlockTypes.CARTOGRAPHY_TABLE, BlockComponents.USE, CartographyTableBlockHandlers.USE);
    }

    private static void forEach(CloudBlockRegistry registry, BlockTagKey tag, Consumer<BlockType> action) {
        // Runs action once per type of the tag as the registry reports it; a tag with no types
        // registers nothing.
        registry.getTag(tag).getValues().forEach(action);
    }

    /**
     * The handler sets of the blocks that keep a block entity: cauldron, conduit and item frames.
     */
    private static void registerBlockEntityBlocks(CloudBlockRegistry registry) {
        // The cauldron's ON_TICK is what pointed dripstone schedules when it drips into it.
        registry.register(BlockTypes.CAULDRON, BlockComponents.USE, CauldronBlockHandlers.USE);
        // Besides USE, the cauldron reacts to state changes, ticks and entities inside.
        registry.register(BlockTypes.CAULDRON, BlockComponents.ON_STATE_CHANGED, CauldronBlockHandlers.ON_STATE_CHANGED);
        registry.register(BlockTypes.CAULDRON, BlockComponents.ON_TICK, CauldronBlockHandlers.ON_TICK);
        registry.register(BlockTypes.CAULDRON, BlockComponents.ON_ENTITY_INSIDE, CauldronBlockHandlers.ON_ENTITY_INSIDE);

        // The conduit registers only a state-change handler.
        registry.register(BlockTypes.CONDUIT, BlockComponents.ON_STATE_CHANGED, ConduitBlockHandlers.ON_STATE_CHANGED);

        // Frames and glow frames share all eleven handlers, including both ON_REMOVE and
        // ON_DESTROY, so the default pair removal isn't used for them.
        for (BlockType frame : List.of(BlockTypes.FRAME, BlockTypes.GLOW_FRAME)) {
            registry.register(frame, BlockComponents.RESOLVE_PLACEMENT_STATE, ItemFrameBlockHandlers.RESOLVE_PLACEMENT_STATE);
            registry.register(frame, BlockComponents.CAN_SURVIVE, ItemFrameBlockHandlers.CAN_SURVIVE);
            registry.register(frame, BlockComponents.ON_PLACE, ItemFrameBlockHandlers.ON_PLACE);
            registry.register(frame, BlockComponents.USE, ItemFrameBlockHandlers.USE);
            registry.register(frame, BlockComponents.ATTACK, ItemFrameBlockHandlers.ATTACK);
            registry.register(frame, BlockComponents.ON_NEIGHBOUR_CHANGED, ItemFrameBlockHandlers.ON_NEIGHBOUR_CHANGED);
            registry.register(frame, BlockComponents.ON_EXPLOSION_HIT, ItemFrameBlockHandlers.ON_EXPLOSION_HIT);
            registry.register(frame, BlockComponents.ON_PROJECTILE_HIT, ItemFrameBlockHandlers.ON_PROJECTILE_HIT);
            registry.register(frame, BlockComponents.GET_LOOT, ItemFrameBlockHandlers.GET_LOOT);
            registry.register(frame, BlockComponents.ON_REMOVE, ItemFrameBlockHandlers.ON_REMOVE);
            registry.register(frame, BlockComponents.ON_DESTROY, ItemFrameBlockHandlers.ON_DESTROY);
        }
    }

    /**
     * The defaults describe an inert block: it can't be replaced, can always be placed and always
     * survives, ignores each event, drops the default loot, gives no signal and takes its shapes
     * from the outline and collision handlers.
     */
    private static void registerDefaults(CloudBlockRegistry registry) {
        registry.registerDefault(BlockComponents.RESOLVE_PLACEMENT_STATE, DefaultPlacementStateHandler.INSTANCE);
        // False for any block without its own handler; here only the sea pickle and turtle egg
        // register one.
        registry.registerDefault(BlockComponents.CAN_BE_REPLACED, (block, placing, player, face, click) -> false);
        registry.registerDefault(BlockComponents.CAN_BE_PLACED, block -> true);
        registry.registerDefault(BlockComponents.ON_PLACE, new DefaultBlockPlaceHandler());
        registry.registerDefault(BlockComponents.CAN_SURVIVE, block -> true);
        // Every event hook below that has an empty body does nothing for types without their own
        // handler.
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
        // Falling onto a block uses the shared default handler; the speleothems and turtle egg
        // register their own.
        registry.registerDefault(BlockComponents.ON_FALL_ON, DefaultBlockHandlers.ON_FALL_ON);
        // Use and attack return false for any block without its own handler.
        registry.registerDefault(BlockComponents.USE, (block, player, face, held) -> false);
        registry.registerDefault(BlockComponents.ATTACK, (block, player, face) -> false);
        // An explosion breaks the block through its level at its own position, passing the cause
        // on; the item frames register their own.
        registry.registerDefault(BlockComponents.ON_EXPLOSION_HIT, (block, cause, source) ->
                block.getLevel().breakBlock(block.getPosition(), null, cause, true));
        // Destruction goes through BlockDestruction.removePair; frames, seagrass, the small
        // dripleaf and the turtle egg register their own.
        registry.registerDefault(BlockComponents.ON_DESTROY, (block, cause) -> BlockDestruction.removePair(block, null));
        registry.registerDefault(BlockComponents.GET_LOOT, DefaultBlockHandlers.GET_LOOT);
        registry.registerDefault(BlockComponents.AFTER_BREAK, (block, context) -> {
        });
        // CloudItemRegistry.get() runs when a block is picked, not while blocks register, so the
        // item registry is built on first use; a type with no block item gives ItemStack.EMPTY.
        registry.registerDefault(BlockComponents.GET_PICK_BLOCK, block -> {
            ItemType item = CloudItemRegistry.get().getBlockItem(block.getState().getType());
            return item == null ? ItemStack.EMPTY : ItemStack.from(item);
        });
        // Bone meal gives FertilizationResult.none() unless the type registered its own FERTILIZE
        // above.
        registry.registerDefault(BlockComponents.FERTILIZE, (block, player, random) -> FertilizationResult.none());
        // Both signal kinds are 0 on every face; the redstone block overrides the first and the
        // wire both.
        registry.registerDefault(BlockComponents.GET_REDSTONE_SIGNAL, (block, face) -> 0);
        registry.registerDefault(BlockComponents.GET_DIRECT_REDSTONE_SIGNAL, (block, face) -> 0);
        // A block connects to wire only if it was given a connection handler above.
        registry.registerDefault(BlockComponents.CONNECTS_TO_REDSTONE_WIRE, (block, direction) -> false);
        // A block conducts a redstone signal through it when it is a whole solid cube.
        registry.registerDefault(BlockComponents.CONDUCTS_REDSTONE, state -> state.getCollisionShape().covers(CloudVoxelShapes.block()));
        registry.registerDefault(BlockComponents.ON_LIQUID_CHANGED, (block, previous) -> {
        });
        // The light occlusion shape defaults to the outline-based handler, overridden only for
        // stairs, shelves, the lectern and the end portal frame.
        registry.registerDefault(BlockComponents.GET_LIGHT_OCCLUSION_SHAPE, LightOcclusionBlockHandlers.OUTLINE);
        // These handler instances serve each type without a model offset; types with an offset in
        // any state use ModelOffsetShapeHandler instead.
        registry.registerDefault(BlockComponents.GET_OUTLINE_SHAPE, new GetOutlineShapeHandler());
        registry.registerDefault(BlockComponents.GET_COLLISION_SHAPE, new GetCollisionShapeHandler());
        // The support shape is the state's collision shape, whatever the context.
        registry.registerDefault(BlockComponents.GET_SUPPORT_SHAPE, (state, context) -> state.getCollisionShape());
    }
}
