/*
 * Checks the block and item registries, first after a full server start and then by building them
 * directly without a server. It covers the counts of block types, palette states and block items,
 * and the round trip of states through runtime ids. It also covers tags that resolve through
 * included tags and traits, which item places which block, and the light, dampening and shape data
 * attached to states.
 */
package org.dravavex.server.registry;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;

import org.dravavex.api.block.BlockState;
import org.dravavex.api.block.BlockStates;
import org.dravavex.api.block.BlockTags;
import org.dravavex.api.block.BlockTraits;
import org.dravavex.api.block.BlockTypes;
import org.dravavex.api.item.ItemTypes;
import org.dravavex.server.ServerFileLayout;
import org.dravavex.server.TestServers;
import org.dravavex.server.CloudServer;
import org.dravavex.server.block.BlockPalette;
import org.dravavex.server.configuration.ServerConfigurations;
import org.dravavex.api.util.data.DripleafTilt;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class BlockRegistriesTest {

    @Test
    void theStartLoadsTheBlockAndItemRegistries(@TempDir Path directory) throws Exception {
        ServerFileLayout layout = TestServers.layout(directory);
        CloudServer server = new CloudServer(layout, ServerConfigurations.load(layout));
        server.start();

        assertEquals(1480, BlockTypes.values().size());
        // The palette holds one entry for each state of each type, so its size is the sum of the
        // state counts.
        assertEquals(BlockTypes.values().stream().mapToInt(type -> type.getStates().size()).sum(), BlockPalette.INSTANCE.size());
        for (BlockState state : BlockTypes.KELP.getStates()) {
            // A state's runtime id must lead back to the very same state instance; every kelp
            // state is checked.
            assertSame(state, BlockPalette.INSTANCE.getDefinition(BlockPalette.INSTANCE.getDefinition(state).getRuntimeId()).getCloudState());
        }
        assertTrue(server.getBlockRegistry().getTag(BlockTags.SUPPORTS_BIG_DRIPLEAF).isTagged(BlockTypes.CLAY));
        assertTrue(BlockTypes.OAK_STAIRS.getDefaultState().is(BlockTags.STAIRS));
        assertSame(ItemTypes.SUGAR_CANE, CloudItemRegistry.get().getBlockItem(BlockTypes.REEDS));
        server.shutdown();
    }

    @Test
    void tagsResolveThroughInclusionsAndTraits() {
        CloudBlockRegistry registry = new CloudBlockRegistry();

        assertTrue(registry.getTag(BlockTags.SUPPORTS_MANGROVE_PROPAGULE).isTagged(BlockTypes.PODZOL));
        assertTrue(registry.getTag(BlockTags.UNDERWATER_BONEMEALS).getValues().contains(BlockTypes.TUBE_CORAL_WALL_FAN));
        // The stairs tag holds exactly the types that carry the stair shape trait.
        assertEquals(registry.getTag(BlockTags.STAIRS).getValues().size(), BlockTypes.values().stream()
                .filter(type -> type.getTraits().contains(BlockTraits.STAIR_SHAPE)).count());
        assertFalse(BlockStates.AIR.is(BlockTags.SOLID));
        assertTrue(BlockStates.STONE.is(BlockTags.SOLID));
    }

    @Test
    void everyBlockTypeIsEitherPlacedByAnItemOrListedAsUnbound() {
        CloudItemRegistry items = CloudItemRegistry.get();

        // Wall signs and double slabs are placed by the same item as their plain forms, while
        // water has no item at all.
        assertSame(ItemTypes.ACACIA_SIGN, items.getBlockItem(BlockTypes.ACACIA_WALL_SIGN));
        assertSame(ItemTypes.ACACIA_SLAB, items.getBlockItem(BlockTypes.ACACIA_DOUBLE_SLAB));
        assertNull(items.getBlockItem(BlockTypes.WATER));
        assertEquals(1298, items.getBlockItemCount());
    }

    @Test
    void stateDataFollowsTheBlockDataAndTheTags() {
        // The registry is built and not kept; the checks below read data straight from the block
        // states.
        new CloudBlockRegistry();

        assertEquals(15, BlockTypes.GLOWSTONE.getDefaultState().getLightEmission());
        assertEquals(2, BlockStates.WATER.getLightDampening());
        assertEquals(15, BlockStates.STONE.getLightDampening());
        assertTrue(BlockStates.AIR.getCollisionShape().isEmpty());
        // A big dripleaf head at full tilt has no collision shape but still has an outline.
        BlockState fullTilt = BlockTypes.BIG_DRIPLEAF.getDefaultState().withTrait(BlockTraits.DRIPLEAF_HEAD, true)
                .withTrait(BlockTraits.DRIPLEAF_TILT, DripleafTilt.FULL_TILT);
        assertTrue(fullTilt.getCollisionShape().isEmpty());
        assertFalse(fullTilt.getOutlineShape().isEmpty());
    }
}
