/*
 * Maps each spawnable entity type to a constructor taking the type and a location, in one instance
 * built when the class loads. The private constructor fills the table, and only it calls register,
 * so the table doesn't change afterwards. newEntity looks a type up, runs its constructor and
 * casts the result to the type's entity class; getIdentifier turns a camel-case saved name into an
 * id path and scans the registered types for it.
 */
package org.dravavex.server.registry;

import java.util.IdentityHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.function.BiFunction;

import org.checkerframework.checker.nullness.qual.Nullable;
import org.dravavex.api.entity.Entity;
import org.dravavex.api.entity.EntityType;
import org.dravavex.api.entity.EntityTypes;
import org.dravavex.api.level.Location;
import org.dravavex.api.util.Identifier;
import org.dravavex.server.entity.CloudEntity;
import org.dravavex.server.entity.EntityCreature;
import org.dravavex.server.entity.hostile.EntityHostile;
import org.dravavex.server.entity.misc.EntityFallingBlock;
import org.dravavex.server.entity.misc.EntityItem;
import org.dravavex.server.entity.passive.EntityHappyGhast;
import org.dravavex.server.entity.passive.EntityTadpole;
import org.dravavex.server.entity.passive.EntityTurtle;
import org.dravavex.server.entity.projectile.EntityEnderPearl;
import org.dravavex.server.entity.projectile.EntityFishingHook;
import org.dravavex.server.entity.projectile.EntityThrownTrident;
import org.dravavex.server.entity.projectile.EntityWindCharge;
import org.dravavex.server.entity.vehicle.EntityBoat;
import org.dravavex.server.entity.vehicle.EntityChestBoat;

/**
 * Makes the entities of each type the server spawns. A new entity is not in its level until it
 * spawns.
 */
public final class CloudEntityRegistry {

    private static final CloudEntityRegistry INSTANCE = new CloudEntityRegistry();

    /**
     * Keys compare by reference, so only the very EntityType instance that was registered, such as
     * an EntityTypes constant, finds its factory.
     */
    private final Map<EntityType<?>, BiFunction<EntityType<?>, Location, ? extends CloudEntity>> factories = new IdentityHashMap<>();

    private CloudEntityRegistry() {
        register(EntityTypes.ITEM, EntityItem::new);
        register(EntityTypes.FALLING_BLOCK, EntityFallingBlock::new);
        register(EntityTypes.BOAT, EntityBoat::new);
        register(EntityTypes.CHEST_BOAT, EntityChestBoat::new);
        register(EntityTypes.TRIDENT, EntityThrownTrident::new);
        register(EntityTypes.ENDER_PEARL, EntityEnderPearl::new);
        register(EntityTypes.WIND_CHARGE_PROJECTILE, EntityWindCharge::new);
        register(EntityTypes.FISHING_HOOK, EntityFishingHook::new);
        register(EntityTypes.TADPOLE, EntityTadpole::new);
        register(EntityTypes.TURTLE, EntityTurtle::new);
        register(EntityTypes.HAPPY_GHAST, EntityHappyGhast::new);
        // The bat has no subclass here: its factory builds a plain EntityCreature with two fixed
        // float arguments.
        register(EntityTypes.BAT, (type, location) -> new EntityCreature(type, location, 0.5f, 0.9f));
        // The six zombie-family types share one constructor and differ only by the type passed to
        // it.
        register(EntityTypes.ZOMBIE, EntityHostile::new);
        register(EntityTypes.HUSK, EntityHostile::new);
        register(EntityTypes.DROWNED, EntityHostile::new);
        register(EntityTypes.ZOMBIE_VILLAGER, EntityHostile::new);
        register(EntityTypes.DEPRECATED_ZOMBIE_VILLAGER, EntityHostile::new);
        register(EntityTypes.ZOMBIE_PIGMAN, EntityHostile::new);
    }

    public static CloudEntityRegistry get() {
        return INSTANCE;
    }

    private void register(EntityType<?> type, BiFunction<EntityType<?>, Location, ? extends CloudEntity> factory) {
        factories.put(type, factory);
    }

    /**
     * A new entity of the type at the location, not yet spawned.
     *
     * @throws IllegalArgumentException when the server has no entities of the type
     */
    public <T extends Entity> T newEntity(EntityType<T> type, Location location) {
        // A null type fails inside the lookup below with a NullPointerException, not as an unknown
        // type.
        Objects.requireNonNull(location, "location");
        BiFunction<EntityType<?>, Location, ? extends CloudEntity> factory = factories.get(Objects.requireNonNull(type, "type"));
        if (factory == null) {
            throw new IllegalArgumentException("Unknown entity type " + type);
        }
        // Class.cast narrows the CloudEntity to T; a factory whose entity isn't of the type's
        // entity class throws ClassCastException here.
        return type.getEntityClass().cast(factory.apply(type, location));
    }

    /**
     * The id of a registered entity type from the short name older levels save, such as
     * {@code ZombiePigman} for {@code minecraft:zombie_pigman}; null when no type has the name.
     */
    public @Nullable Identifier getIdentifier(String name) {
        // An underscore goes between a lowercase letter or digit and the capital after it, then
        // Locale.ROOT lowercases: ZombiePigman becomes Zombie_Pigman, then zombie_pigman.
        // Consecutive capitals are not split.
        String path = name.replaceAll("([a-z0-9])([A-Z])", "$1_$2").toLowerCase(Locale.ROOT);
        // Compares paths only, ignoring the namespace; IdentityHashMap has no order, so with two
        // matches either may be returned.
        for (EntityType<?> type : factories.keySet()) {
            if (type.getId().getPath().equals(path)) {
                return type.getId();
            }
        }
        return null;
    }

    public boolean isRegistered(EntityType<?> type) {
        return factories.containsKey(type);
    }
}
