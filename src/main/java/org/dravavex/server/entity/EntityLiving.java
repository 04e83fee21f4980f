package org.dravavex.server.entity;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

import org.checkerframework.checker.nullness.qual.Nullable;
import org.dravavex.api.entity.Entity;
import org.dravavex.api.entity.EntityType;
import org.dravavex.api.entity.Living;
import org.dravavex.api.entity.damage.DamageSource;
import org.dravavex.api.event.entity.PotionEffectCause;
import org.dravavex.api.level.Location;
import org.dravavex.api.potion.EffectType;
import org.dravavex.api.potion.PotionEffect;

/**
 * An entity with health and potion effects. It dies, and leaves its level, when its health
 * reaches 0.
 */
public abstract class EntityLiving extends CloudEntity implements Living {

    public static final float DEFAULT_MAX_HEALTH = 20;

    private float maxHealth = DEFAULT_MAX_HEALTH;
    private float health = DEFAULT_MAX_HEALTH;
    /**
     * The active effects by type, with the ticks each has left.
     */
    private final Map<EffectType, ActiveEffect> effects = new LinkedHashMap<>();

    protected EntityLiving(EntityType<?> type, Location location) {
        super(type, location);
    }

    @Override
    protected float getGravity() {
        return 0.08f;
    }

    @Override
    protected float getHorizontalDrag() {
        return 0.91f;
    }

    @Override
    protected float getGroundFriction() {
        return 0.6f * 0.91f;
    }

    public float getHealth() {
        return health;
    }

    /**
     * Changes the maximum health; an entity at full health stays at full health.
     */
    public void setMaxHealth(float maxHealth) {
        boolean full = health >= this.maxHealth;
        this.maxHealth = maxHealth;
        this.health = full ? maxHealth : Math.min(health, maxHealth);
    }

    @Override
    public boolean isAlive() {
        return !isClosed() && health > 0;
    }

    /**
     * Takes the damage from the health; at 0 the entity dies.
     *
     * @return false when the entity is dead already or the damage is not positive
     */
    @Override
    public boolean damage(float amount, DamageSource source) {
        if (!isAlive() || amount <= 0) {
            return false;
        }
        health = Math.max(0, health - amount);
        if (health == 0) {
            kill();
        }
        return true;
    }

    /**
     * Dies: the health goes to 0 and the entity leaves its level.
     */
    public void kill() {
        health = 0;
        close();
    }

    @Override
    public void applyFallDamage(float distance, float extra, DamageSource source) {
        float damage = (float) Math.ceil(distance - 3);
        if (damage > 0) {
            damage(damage + extra, source);
        }
    }

    // ---- Potion effects

    /**
     * Adds the effect; an active effect of the same type is replaced only by a stronger one, or by
     * an equally strong one that lasts longer.
     *
     * @return whether the effect was added
     */
    public boolean addPotionEffect(PotionEffect effect, @Nullable Entity source, PotionEffectCause cause) {
        ActiveEffect active = effects.get(effect.getType());
        if (active != null && (active.effect.getAmplifier() > effect.getAmplifier()
                || active.effect.getAmplifier() == effect.getAmplifier() && active.remaining >= effect.getDuration())) {
            return false;
        }
        effects.put(effect.getType(), new ActiveEffect(effect, effect.getDuration()));
        return true;
    }

    public boolean hasPotionEffect(EffectType type) {
        return effects.containsKey(type);
    }

    /**
     * Removes every active effect, as drinking milk does.
     */
    public void clearActivePotionEffects(PotionEffectCause cause) {
        effects.clear();
    }

    /**
     * Effects count down first, then the entity moves.
     */
    @Override
    public void tick() {
        if (isClosed()) {
            return;
        }
        for (Iterator<ActiveEffect> iterator = effects.values().iterator(); iterator.hasNext(); ) {
            ActiveEffect effect = iterator.next();
            if (--effect.remaining <= 0) {
                iterator.remove();
            }
        }
        super.tick();
    }

    private static final class ActiveEffect {

        private final PotionEffect effect;
        private int remaining;

        private ActiveEffect(PotionEffect effect, int remaining) {
            this.effect = effect;
            this.remaining = remaining;
        }
    }
}
