package org.dravavex.api.block.trait;

import java.util.List;
import java.util.stream.IntStream;

/**
 * A trait holding a whole number within a range, such as an age.
 */
public final class IntegerBlockTrait extends BlockTrait<Integer> {

    private final Range range;

    private IntegerBlockTrait(String name, String vanillaName, int start, int end, int defaultValue) {
        // The values are every integer from start to end inclusive, in order: start 0 and end 3
        // give [0, 1, 2, 3].
        super(name, vanillaName, IntStream.rangeClosed(start, end).boxed().toList(), defaultValue);
        this.range = new Range(start, end);
    }

    /**
     * A trait over {@code start..end}, both included, that defaults to the start.
     */
    public static IntegerBlockTrait from(String name, String vanillaName, int start, int end) {
        // The default is always the start; for an age trait that is the youngest value.
        return new IntegerBlockTrait(name, vanillaName, start, end, start);
    }

    public Range getRange() {
        return range;
    }

    /**
     * The inclusive bounds of an integer trait.
     */
    public record Range(int start, int end) {

        public int getEnd() {
            return end;
        }
    }
}
