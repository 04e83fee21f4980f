package org.dravavex.api.entity.damage;

import org.dravavex.api.util.Identifier;

/**
 * The damage types.
 */
public final class DamageTypes {

    /**
     * Landing after a fall.
     */
    public static final DamageType FALL = new DamageType(Identifier.parse("minecraft:fall"), DamageTypeTags.BYPASSES_ARMOR);
    /**
     * A type's tags are fixed when it is created; FALLING_BLOCK and PLAYER_ATTACK list none, so is
     * returns false for every tag on them.
     */
    public static final DamageType MAGIC = new DamageType(Identifier.parse("minecraft:magic"), DamageTypeTags.BYPASSES_ARMOR);
    /**
     * Falling onto a pointed dripstone tip.
     */
    public static final DamageType STALAGMITE = new DamageType(Identifier.parse("minecraft:stalagmite"), DamageTypeTags.BYPASSES_ARMOR);
    /**
     * Being hit by a falling block, such as a dripstone tip.
     */
    public static final DamageType FALLING_BLOCK = new DamageType(Identifier.parse("minecraft:falling_block"));
    /**
     * A player's melee hit.
     */
    public static final DamageType PLAYER_ATTACK = new DamageType(Identifier.parse("minecraft:player_attack"));

    /**
     * Throws, so even a reflective call cannot create an instance.
     */
    private DamageTypes() {
        throw new UnsupportedOperationException("This is a utility class and cannot be instantiated");
    }
}
