package org.dravavex.api.entity.damage;

import org.dravavex.api.util.Identifier;

/**
 * The damage type tags.
 */
public final class DamageTypeTags {

    /**
     * Damage from stepping on a hot block, such as magma.
     */
    public static final DamageTypeTag BURN_FROM_STEPPING = tag("minecraft:burn_from_stepping");
    /**
     * Damage that worn armour does not lower.
     */
    public static final DamageTypeTag BYPASSES_ARMOR = tag("minecraft:bypasses_armor");
    /**
     * Damage that hurts even an entity that is otherwise immune.
     */
    public static final DamageTypeTag BYPASSES_INVULNERABILITY = tag("minecraft:bypasses_invulnerability");
    /**
     * Tags are compared by identity, so a damage type must list these very constants for is to
     * match.
     */
    public static final DamageTypeTag IS_EXPLOSION = tag("minecraft:is_explosion");
    public static final DamageTypeTag IS_FIRE = tag("minecraft:is_fire");
    public static final DamageTypeTag IS_PROJECTILE = tag("minecraft:is_projectile");

    /**
     * Throws, so even a reflective call cannot create an instance.
     */
    private DamageTypeTags() {
        throw new UnsupportedOperationException("This is a utility class and cannot be instantiated");
    }

    /**
     * Each tag is parsed once when the class loads, so every use of a constant sees the same
     * instance.
     */
    private static DamageTypeTag tag(String id) {
        return new DamageTypeTag(Identifier.parse(id));
    }
}
