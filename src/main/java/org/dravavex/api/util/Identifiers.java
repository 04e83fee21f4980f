/*
 * Holds shared Identifier constants, parsed once when the class loads; the class cannot be
 * instantiated.
 */
package org.dravavex.api.util;

/**
 * Identifiers the server names often.
 */
public final class Identifiers {

    public static final Identifier AIR = Identifier.parse("minecraft:air");

    private Identifiers() {
        throw new UnsupportedOperationException("This is a utility class and cannot be instantiated");
    }
}
