package org.dravavex.server.entity;

import org.dravavex.api.entity.Creature;
import org.dravavex.api.entity.EntityAgeable;
import org.dravavex.api.entity.EntityType;
import org.dravavex.api.level.Location;

/**
 * A creature that grows up: a negative age counts up, one per tick, to 0, when it becomes an
 * adult. A baby is smaller by its type's baby scale.
 */
public abstract class EntityAgeableCreature extends EntityLiving implements Creature, EntityAgeable {

    private int age;

    protected EntityAgeableCreature(EntityType<?> type, Location location) {
        super(type, location);
    }

    /**
     * The adult size.
     */
    protected abstract float getAdultWidth();

    protected abstract float getAdultHeight();

    /**
     * The size of a baby relative to an adult.
     */
    protected abstract float getBabyScale();

    public boolean isBaby() {
        return age < 0;
    }

    @Override
    protected float getWidth() {
        // The baby scale applies to width and height alike: an adult 0.9 wide with scale 0.5 is
        // 0.45 wide as a baby.
        return getAdultWidth() * (isBaby() ? getBabyScale() : 1);
    }

    @Override
    protected float getHeight() {
        return getAdultHeight() * (isBaby() ? getBabyScale() : 1);
    }

    @Override
    public int getAge() {
        return age;
    }

    @Override
    public void setAge(int age) {
        this.age = age;
    }

    @Override
    public void tick() {
        super.tick();
        // Checked after super.tick(), which may close the entity; the age only counts up while
        // negative, so a positive age stays as set.
        if (!isClosed() && age < 0) {
            age++;
        }
    }
}
