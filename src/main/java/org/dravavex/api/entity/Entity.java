package org.dravavex.api.entity;

import org.checkerframework.checker.nullness.qual.Nullable;
import org.dravavex.api.level.Level;
import org.dravavex.api.util.BoundingBox;
import org.dravavex.math.vector.Vector3f;

/**
 * An entity in a level.
 */
public interface Entity {

    /**
     * getType().getEntityClass() is the API interface this entity implements.
     */
    EntityType<?> getType();

    Level getLevel();

    /**
     * The entity's unique id, which the network protocol also uses to name it.
     */
    long getUniqueId();

    Vector3f getPosition();

    /**
     * The motion in blocks per tick.
     */
    Vector3f getMotion();

    /**
     * Takes the same units as getMotion: blocks per tick.
     */
    void setMotion(Vector3f motion);

    /**
     * The entity's box in level coordinates.
     */
    BoundingBox getBoundingBox();

    /**
     * Whether the entity stands on a block.
     */
    boolean isOnGround();

    /**
     * Whether the entity is burning; extinguish clears this.
     */
    boolean isOnFire();

    /**
     * Puts out any fire on the entity.
     */
    void extinguish();

    /**
     * Forgets how far the entity has fallen, so landing does no fall damage.
     */
    void resetFallDistance();

    /**
     * The entity this one rides, or null.
     */
    @Nullable
    Entity getVehicle();

    /**
     * The entity that owns this one, such as the shooter of a projectile; null for entities
     * without an owner.
     */
    @Nullable
    Entity getOwner();

    /**
     * Whether the entity was removed from its level.
     */
    boolean isClosed();
}
