/*
 * Defines a trait with exactly two values, false then true, so false has index 0 and true index 1
 * in state indexes.
 */
package org.dravavex.api.block.trait;

import java.util.List;

/**
 * A trait that is either set or not.
 */
public final class BooleanBlockTrait extends BlockTrait<Boolean> {

    private BooleanBlockTrait(String name, String vanillaName, boolean defaultValue) {
        super(name, vanillaName, List.of(false, true), defaultValue);
    }

    public static BooleanBlockTrait of(String name, String vanillaName) {
        // Each trait built here starts out false by default.
        return new BooleanBlockTrait(name, vanillaName, false);
    }
}
