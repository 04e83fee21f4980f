package org.dravavex.server.registry;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import lombok.experimental.UtilityClass;

import org.dravavex.api.block.BlockType;
import org.dravavex.api.block.BlockTypes;
import org.dravavex.api.item.ItemType;
import org.dravavex.api.registry.RegistryException;
import org.dravavex.api.util.Identifier;

/**
 * Maps every vanilla block type either to the item that places it or to the UNBOUND list, and
 * checks that the two together cover all block types without overlap.
 */
@UtilityClass
public class VanillaBlockItems {
    // Blocks that are known to have no block item bound to them.
    private static final List<BlockType> UNBOUND = List.of(
            BlockTypes.AIR,
            BlockTypes.BLACK_CANDLE_CAKE,
            BlockTypes.BLUE_CANDLE_CAKE,
            BlockTypes.BROWN_CANDLE_CAKE,
            BlockTypes.BUBBLE_COLUMN,
            BlockTypes.CAMERA,
            BlockTypes.CANDLE_CAKE,
            BlockTypes.CHEMICAL_HEAT,
            BlockTypes.CLIENT_REQUEST_PLACEHOLDER_BLOCK,
            BlockTypes.CYAN_CANDLE_CAKE,
            BlockTypes.DEPRECATED_ANVIL,
            BlockTypes.DEPRECATED_PURPUR_BLOCK_1,
            BlockTypes.DEPRECATED_PURPUR_BLOCK_2,
            BlockTypes.END_GATEWAY,
            BlockTypes.END_PORTAL,
            BlockTypes.FIRE,
            BlockTypes.FLOWING_LAVA,
            BlockTypes.FLOWING_WATER,
            BlockTypes.FROSTED_ICE,
            BlockTypes.GLOWING_OBSIDIAN,
            BlockTypes.GRAY_CANDLE_CAKE,
            BlockTypes.GREEN_CANDLE_CAKE,
            BlockTypes.INFO_UPDATE,
            BlockTypes.INFO_UPDATE2,
            BlockTypes.LAVA,
            BlockTypes.LIGHT_BLUE_CANDLE_CAKE,
            BlockTypes.LIGHT_GRAY_CANDLE_CAKE,
            BlockTypes.LIME_CANDLE_CAKE,
            BlockTypes.MAGENTA_CANDLE_CAKE,
            BlockTypes.MOVING_BLOCK,
            BlockTypes.ORANGE_CANDLE_CAKE,
            BlockTypes.PINK_CANDLE_CAKE,
            BlockTypes.PISTON_ARM_COLLISION,
            BlockTypes.PORTAL,
            BlockTypes.POWDER_SNOW,
            BlockTypes.PURPLE_CANDLE_CAKE,
            BlockTypes.RED_CANDLE_CAKE,
            BlockTypes.RESERVED6,
            BlockTypes.SOUL_FIRE,
            BlockTypes.STICKY_PISTON_ARM_COLLISION,
            BlockTypes.UNKNOWN,
            BlockTypes.WATER,
            BlockTypes.WHITE_CANDLE_CAKE,
            BlockTypes.YELLOW_CANDLE_CAKE);

    public static void register(CloudItemRegistry registry) {
        // Validation runs before any registerBlockItem call, so a bad table leaves the registry
        // untouched instead of half filled.
        validate();
        for (Binding binding : BINDINGS) {
            registry.registerBlockItem(binding.item(), binding.placement(), binding.forms());
        }
    }

    private static void validate() {
        Set<BlockType> classifiedBlocks = new HashSet<>();
        Set<ItemType> boundItems = new HashSet<>();

        for (Binding binding : BINDINGS) {
            // Each item may own only one binding; a second binding for the same item aborts
            // validation before anything is registered.
            if (!boundItems.add(binding.item())) {
                throw new RegistryException("Duplicate block item binding for " + binding.item().getId());
            }
            classify(binding.placement(), classifiedBlocks);
            for (BlockType form : binding.forms()) {
                classify(form, classifiedBlocks);
            }
        }
        for (BlockType block : UNBOUND) {
            classify(block, classifiedBlocks);
        }

        // Any block type in BlockTypes.values() that is neither a placement, a form nor in UNBOUND
        // is reported here, so a newly added block type fails startup until it is bound or listed
        // as unbound.
        List<Identifier> missing = BlockTypes.values().stream()
                .filter(candidate -> !classifiedBlocks.contains(candidate))
                .map(BlockType::getId)
                .toList();
        if (!missing.isEmpty()) {
            throw new RegistryException("Missing block item classification for " + missing);
        }
    }

    private static void classify(BlockType block, Set<BlockType> classified) {
        // A block may be classified exactly once across all placements, forms and UNBOUND, so a
        // block listed both as bound and unbound also fails.
        if (!classified.add(block)) {
            throw new RegistryException("Duplicate block item classification for " + block.getId());
        }
    }

    /**
     * The forms array is copied into an immutable list; an empty varargs call gives a binding
     * whose only block is the placement.
     */
    private static Binding binding(ItemType item, BlockType placement, BlockType... forms) {
        return new Binding(item, placement, List.of(forms));
    }

    private record Binding(ItemType item, BlockType placement, List<BlockType> forms) {
    }
}
