package org.dravavex.server.block.trait.serializer;

import java.util.Map;

import javax.annotation.ParametersAreNonnullByDefault;

import org.dravavex.api.block.BlockType;
import org.dravavex.api.block.BlockTypes;
import org.dravavex.api.block.trait.BlockTrait;
import org.dravavex.server.block.trait.BlockTraitSerializers;

// Activator, golden and detector rails store this trait as "rail_data_bit";
// all other block types keep the trait's vanilla name.
@ParametersAreNonnullByDefault
public class PoweredSerializer implements BlockTraitSerializers.TraitSerializer<Boolean> {

    @Override
    public String getName(BlockType type, Map<BlockTrait<?>, Comparable<?>> values, BlockTrait<Boolean> trait) {
        // Compared by reference, so only these three BlockTypes constants get the rail name.
        if (type == BlockTypes.ACTIVATOR_RAIL || type == BlockTypes.GOLDEN_RAIL || type == BlockTypes.DETECTOR_RAIL) {
            return "rail_data_bit";
        }
        return trait.getVanillaName();
    }
}
