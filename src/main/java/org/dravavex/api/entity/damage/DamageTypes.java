package org.dravavex.api.entity.damage;

import org.dravavex.api.util.Identifier;

/**
 * The damage types.
 */
public final class DamageTypes {

    /**
     * Landing after a fall.
     */
    public static final DamageType FALL = new DamageType(Identifier.parse("minecraft:fall"));
    public static final DamageType MAGIC = new DamageType(Identifier.parse("minecraft:magic"));
    /**
     * Falling onto a pointed dripstone tip.
     */
    public static final DamageType STALAGMITE = new DamageType(Identifier.parse("minecraft:stalagmite"));
    /**
     * Being hit by a falling block, such as a dripstone tip.
     */
    public static final DamageType FALLING_BLOCK = new DamageType(Identifier.parse("minecraft:falling_block"));

    private DamageTypes() {
        throw new UnsupportedOperationException("This is a utility class and cannot be instantiated");
    }
}
