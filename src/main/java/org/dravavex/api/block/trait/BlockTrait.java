package org.dravavex.api.block.trait;

import java.util.List;

/**
 * A property of a block state, such as a facing or an age, with the values it may take. Traits
 * are constants and are compared by identity.
 *
 * @param <T> the value type
 */
public abstract class BlockTrait<T extends Comparable<T>> {

    private final String name;
    private final String vanillaName;
    private final List<T> possibleValues;
    private final T defaultValue;

    protected BlockTrait(String name, String vanillaName, List<T> possibleValues, T defaultValue) {
        this.name = name;
        this.vanillaName = vanillaName;
        // Copied so callers cannot change the values afterwards, and List.copyOf rejects null
        // values. The order fixes the value indexes that block state indexes are built from.
        this.possibleValues = List.copyOf(possibleValues);
        this.defaultValue = defaultValue;
        // Checked after copying, so the default is always one of the stored values.
        if (!this.possibleValues.contains(defaultValue)) {
            throw new IllegalArgumentException("Default value " + defaultValue + " is not a value of trait " + name);
        }
    }

    /**
     * The server's name of the trait.
     */
    public String getName() {
        return name;
    }

    /**
     * The name the game's block state data uses for the trait.
     */
    public String getVanillaName() {
        return vanillaName;
    }

    public List<T> getPossibleValues() {
        return possibleValues;
    }

    public T getDefaultValue() {
        return defaultValue;
    }

    /**
     * The position of the value among the possible values, or -1 when it is not one of them.
     */
    public int getIndex(Object value) {
        // Uses equals. The index is the value's digit in a block state's index.
        return possibleValues.indexOf(value);
    }

    @Override
    public String toString() {
        return name;
    }
}
