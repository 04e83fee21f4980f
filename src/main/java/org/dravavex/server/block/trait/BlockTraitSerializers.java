package org.dravavex.server.block.trait;

import java.util.IdentityHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import lombok.experimental.UtilityClass;

import org.dravavex.api.block.BlockTraits;
import org.dravavex.api.block.BlockType;
import org.dravavex.api.block.trait.BlockTrait;
import org.dravavex.api.util.Direction;
import org.dravavex.server.block.trait.serializer.NoopTraitSerializer;
import org.dravavex.server.block.trait.serializer.PoweredSerializer;

/**
 * How each trait is written into a serialized block state: under which name, and as which NBT
 * value. Traits without an entry use the defaults of {@link TraitSerializer}.
 */
@UtilityClass
public class BlockTraitSerializers {

    /**
     * The raw type lets one instance serve every trait type through the unchecked cast in get.
     */
    @SuppressWarnings("rawtypes")
    private final TraitSerializer DEFAULT = new TraitSerializer() {
    };
    /**
     * Keys are matched by identity, so only the exact trait constants registered here are found.
     * Any other trait object falls back to DEFAULT.
     */
    private final Map<BlockTrait<?>, TraitSerializer<?>> SERIALIZERS = new IdentityHashMap<>();

    static {
        SERIALIZERS.put(BlockTraits.POWERED, new PoweredSerializer());
        // Server-only traits, which the game's block states don't hold.
        SERIALIZERS.put(BlockTraits.REDSTONE_NORTH, NoopTraitSerializer.instance());
        SERIALIZERS.put(BlockTraits.REDSTONE_EAST, NoopTraitSerializer.instance());
        SERIALIZERS.put(BlockTraits.REDSTONE_SOUTH, NoopTraitSerializer.instance());
        SERIALIZERS.put(BlockTraits.REDSTONE_WEST, NoopTraitSerializer.instance());
        SERIALIZERS.put(BlockTraits.STAIR_SHAPE, NoopTraitSerializer.instance());
        // Directions the game stores as numbers, each in its own order.
        SERIALIZERS.put(BlockTraits.FACING_DIRECTION, indexed(List.of(Direction.values())));
        // Example: NORTH is written as 3 for DIRECTION but as 2 for CORAL_DIRECTION.
        SERIALIZERS.put(BlockTraits.DIRECTION, indexed(List.of(Direction.EAST, Direction.WEST, Direction.SOUTH, Direction.NORTH)));
        SERIALIZERS.put(BlockTraits.CORAL_DIRECTION, indexed(List.of(Direction.WEST, Direction.EAST, Direction.NORTH, Direction.SOUTH)));
    }

    @SuppressWarnings("unchecked")
    public <T extends Comparable<T>> TraitSerializer<T> get(BlockTrait<T> trait) {
        return (TraitSerializer<T>) SERIALIZERS.getOrDefault(trait, DEFAULT);
    }

    private TraitSerializer<Direction> indexed(List<Direction> order) {
        return new TraitSerializer<>() {
            @Override
            public Object getValue(BlockType type, Map<BlockTrait<?>, Comparable<?>> values, BlockTrait<Direction> trait,
                                   Direction value) {
                // A direction missing from the list, such as UP for DIRECTION, is written as -1.
                return order.indexOf(value);
            }
        };
    }

    /**
     * Writes one trait. By default the trait is stored under its vanilla name, a boolean as the
     * byte 0 or 1, a number as an int and an enum constant as its lower-case name.
     */
    public interface TraitSerializer<T extends Comparable<T>> {

        default String getName(BlockType type, Map<BlockTrait<?>, Comparable<?>> values, BlockTrait<T> trait) {
            return trait.getVanillaName();
        }

        default Object getValue(BlockType type, Map<BlockTrait<?>, Comparable<?>> values, BlockTrait<T> trait, T value) {
            if (value instanceof Boolean bit) {
                // A boolean is written as a byte, 1 for true and 0 for false.
                return (byte) (bit ? 1 : 0);
            }
            if (value instanceof Enum<?> constant) {
                // Locale.ROOT keeps the lower-casing the same whatever the default locale is.
                return constant.name().toLowerCase(Locale.ROOT);
            }
            // Numbers and any other values are written unchanged.
            return value;
        }
    }
}
