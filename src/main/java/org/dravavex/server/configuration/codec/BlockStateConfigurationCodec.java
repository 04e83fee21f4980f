/*
 * Converts a block state to a map holding its block identifier and a map of trait name to value
 * name, and rebuilds a state from such a map. Decoding asks the injected resolver for a base state
 * by identifier. It then applies each stored trait in turn with withTrait, finding the trait on
 * the state's type by name and the value among its possible values without regard to case.
 * Encoding and decoding both name values through valueName, so enum values round trip by constant
 * name.
 */
package org.dravavex.server.configuration.codec;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Objects;
import java.util.function.Function;

import org.dravavex.api.block.BlockState;
import org.dravavex.api.block.BlockType;
import org.dravavex.api.block.trait.BlockTrait;
import org.dravavex.api.configuration.ConfigurationCodec;
import org.dravavex.api.util.Identifier;

/**
 * Persists a concrete block state as its block type and all current trait values.
 */
public class BlockStateConfigurationCodec implements ConfigurationCodec<BlockState> {
    /**
     * Maps a parsed block identifier to a starting state; decode treats a null result as an
     * unknown block.
     */
    private final Function<Identifier, BlockState> blockResolver;

    public BlockStateConfigurationCodec(Function<Identifier, BlockState> blockResolver) {
        this.blockResolver = Objects.requireNonNull(blockResolver, "blockResolver");
    }

    @Override
    public Map<String, Object> encode(BlockState value) {
        Map<String, Object> traits = new LinkedHashMap<>();
        // The LinkedHashMap keeps the iteration order of getTraits, and each setting is written
        // through valueName, so enum values become their constant names rather than their toString
        // text.
        value.getTraits().forEach((trait, setting) -> traits.put(trait.getName().toString(), valueName(setting)));
        return Map.of("block", value.getType().getId().toString(), "traits", traits);
    }

    @Override
    @SuppressWarnings({"rawtypes", "unchecked"})
    public BlockState decode(Map<String, Object> values) {
        // Both keys must be present with the right types, so a block without traits still needs an
        // empty "traits" map.
        if (!(values.get("block") instanceof String id) || !(values.get("traits") instanceof Map<?, ?> traits)) {
            throw new IllegalArgumentException("Block state requires block and traits");
        }
        BlockState state = blockResolver.apply(Identifier.parse(id));
        if (state == null) {
            throw new IllegalArgumentException("Unknown block: " + id);
        }
        BlockType type = state.getType();
        for (Map.Entry<?, ?> entry : traits.entrySet()) {
            if (!(entry.getKey() instanceof String name) || !(entry.getValue() instanceof String text)) {
                throw new IllegalArgumentException("Block trait names and values must be strings: " + entry);
            }
            // The trait is found by a linear scan comparing name strings, and the first match
            // wins. A raw type is used because the trait's value type is not known here.
            BlockTrait trait = (BlockTrait) type.getTraits().stream()
                    .filter(candidate -> candidate.getName().toString().equals(name))
                    .findFirst()
                    .orElseThrow(() -> new IllegalArgumentException("Unknown block trait: " + entry.getKey()));
            // Each step replaces state, so later entries build on earlier ones; traits that are
            // not listed keep the values the resolver returned.
            state = state.withTrait(trait, parseValue(trait, text));
        }
        return state;
    }

    private static String valueName(Comparable<?> value) {
        return value instanceof Enum<?> enumeration ? enumeration.name() : value.toString();
    }

    /**
     * Matching ignores case against valueName, so both "NORTH" and "north" select an enum constant
     * NORTH; the first matching candidate wins.
     */
    private static <T extends Comparable<T>> T parseValue(BlockTrait<T> trait, String text) {
        return trait.getPossibleValues().stream()
                .filter(candidate -> valueName(candidate).equalsIgnoreCase(text))
                .findFirst()
                .orElseThrow(() -> new IllegalArgumentException("Invalid value for block trait " +
                        trait.getName() + ": " + text));
    }
}
