/*
 * Creates one shared EntityType per entity kind when the class loads, pairing each parsed
 * namespaced id with the API interface its entities implement. EntityType.of is package-private
 * and rejects a null id or class. Several constants share an interface, such as BOAT and
 * CHEST_BOAT with Boat, or the zombies with Creature. The interface alone therefore does not name
 * a type, so compare the constants by identity.
 */
package org.dravavex.api.entity;

import org.dravavex.api.entity.misc.DroppedItem;
import org.dravavex.api.entity.misc.FallingBlock;
import org.dravavex.api.entity.passive.HappyGhast;
import org.dravavex.api.entity.passive.Tadpole;
import org.dravavex.api.entity.passive.Turtle;
import org.dravavex.api.entity.projectile.EnderPearl;
import org.dravavex.api.entity.projectile.FishingHook;
import org.dravavex.api.entity.projectile.WindChargeProjectile;
import org.dravavex.api.entity.vehicle.Boat;
import org.dravavex.api.player.Player;
import org.dravavex.api.util.Identifier;

/**
 * The entity types of the game. Types without an interface of their own use the closest general
 * one, such as {@link Creature}.
 */
public final class EntityTypes {

    public static final EntityType<Player> PLAYER = type("minecraft:player", Player.class);
    public static final EntityType<DroppedItem> ITEM = type("minecraft:item", DroppedItem.class);
    public static final EntityType<FallingBlock> FALLING_BLOCK = type("minecraft:falling_block", FallingBlock.class);
    /**
     * Both boat kinds map to Boat, so check the type constant, not the class, to tell a chest boat
     * from a plain one.
     */
    public static final EntityType<Boat> BOAT = type("minecraft:boat", Boat.class);
    public static final EntityType<Boat> CHEST_BOAT = type("minecraft:chest_boat", Boat.class);
    /**
     * A thrown trident.
     */
    public static final EntityType<Projectile> TRIDENT = type("minecraft:thrown_trident", Projectile.class);
    public static final EntityType<EnderPearl> ENDER_PEARL = type("minecraft:ender_pearl", EnderPearl.class);
    public static final EntityType<WindChargeProjectile> WIND_CHARGE_PROJECTILE =
            type("minecraft:wind_charge_projectile", WindChargeProjectile.class);
    public static final EntityType<FishingHook> FISHING_HOOK = type("minecraft:fishing_hook", FishingHook.class);
    public static final EntityType<Tadpole> TADPOLE = type("minecraft:tadpole", Tadpole.class);
    public static final EntityType<HappyGhast> HAPPY_GHAST = type("minecraft:happy_ghast", HappyGhast.class);
    public static final EntityType<Turtle> TURTLE = type("minecraft:turtle", Turtle.class);
    /**
     * From here down, the types have no interface of their own and use Creature, so code can cast
     * them no further than Creature.
     */
    public static final EntityType<Creature> BAT = type("minecraft:bat", Creature.class);
    public static final EntityType<Creature> ZOMBIE = type("minecraft:zombie", Creature.class);
    public static final EntityType<Creature> HUSK = type("minecraft:husk", Creature.class);
    public static final EntityType<Creature> DROWNED = type("minecraft:drowned", Creature.class);
    /**
     * The current zombie villager.
     */
    public static final EntityType<Creature> ZOMBIE_VILLAGER = type("minecraft:zombie_villager_v2", Creature.class);
    /**
     * The zombie villager from before villages were reworked, still found in old levels.
     */
    public static final EntityType<Creature> DEPRECATED_ZOMBIE_VILLAGER = type("minecraft:zombie_villager", Creature.class);
    public static final EntityType<Creature> ZOMBIE_PIGMAN = type("minecraft:zombie_pigman", Creature.class);

    /**
     * Throwing here also stops reflection from building an instance, which a private constructor
     * alone would not.
     */
    private EntityTypes() {
        throw new UnsupportedOperationException("This is a utility class and cannot be instantiated");
    }

    /**
     * Runs during static initialisation, so an exception from Identifier.parse or EntityType.of
     * would stop the class from loading.
     */
    private static <T extends Entity> EntityType<T> type(String id, Class<T> entityClass) {
        return EntityType.of(Identifier.parse(id), entityClass);
    }
}
