package org.dravavex.server.entity;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Objects;

import org.checkerframework.checker.nullness.qual.Nullable;
import org.dravavex.api.entity.Entity;
import org.dravavex.api.entity.EntityType;
import org.dravavex.api.entity.Living;
import org.dravavex.api.entity.damage.DamageSource;
import org.dravavex.api.entity.damage.DamageTypeTags;
import org.dravavex.api.event.entity.PotionEffectCause;
import org.dravavex.api.inventory.view.ArmorView;
import org.dravavex.api.item.EquipmentSlot;
import org.dravavex.api.item.ItemStack;
import org.dravavex.api.level.Location;
import org.dravavex.api.potion.EffectType;
import org.dravavex.api.potion.PotionEffect;
import org.dravavex.server.enchantment.EquipmentEnchantmentEffects;
import org.dravavex.server.registry.CloudEnchantmentRegistry;
import org.dravavex.server.registry.CloudItemRegistry;

/**
 * An entity with health, potion effects and armour. It dies, and leaves its level, when its health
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
    private final ItemStack[] armor = {ItemStack.EMPTY, ItemStack.EMPTY, ItemStack.EMPTY, ItemStack.EMPTY};
    private final ArmorView armorView = new ArmorView() {
        @Override
        public ItemStack getItem(int slot) {
            // The slot indexes the four-entry array directly, so a slot outside 0 to 3 throws. An
            // empty slot holds ItemStack.EMPTY, never null.
            return armor[slot];
        }

        @Override
        public void setItem(int slot, ItemStack item) {
            armor[slot] = Objects.requireNonNull(item, "item");
        }
    };
    private final EquipmentEnchantmentEffects equipmentEffects = new EquipmentEnchantmentEffects();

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
        // Fullness is judged against the old maximum before it is overwritten. At 20 of 20,
        // raising the maximum to 30 gives 30; at 15 of 20, lowering it to 10 gives 10.
        boolean full = health >= this.maxHealth;
        this.maxHealth = maxHealth;
        this.health = full ? maxHealth : Math.min(health, maxHealth);
    }

    @Override
    public boolean isAlive() {
        return !isClosed() && health > 0;
    }

    /**
     * The armour the entity wears.
     */
    public ArmorView getArmor() {
        return armorView;
    }

    /**
     * Takes the damage from the health, less what the worn armour and then its protection
     * enchantments take away; at 0 the entity dies.
     *
     * @return false when the entity is dead already, the damage is not positive, or an enchantment
     * of its armour keeps the damage away
     */
    @Override
    public boolean damage(float amount, DamageSource source) {
        CloudEnchantmentRegistry enchantments = CloudEnchantmentRegistry.get();
        ArmorView worn = getArmor();
        // A dead entity, a non-positive amount or an immune armour leaves the health untouched.
        if (!isAlive() || amount <= 0 || enchantments.grantsDamageImmunity(worn, source)) {
            return false;
        }
        if (!source.getDamageType().is(DamageTypeTags.BYPASSES_ARMOR)) {
            amount = reduceByArmor(amount, source, worn);
        }
        // Protection is capped at 20 points, each taking 4%, so at most 80%. Protection 8 leaves
        // 0.68 of the damage.
        amount *= 1 - Math.clamp(enchantments.getDamageProtection(worn, source), 0, 20) / 25;
        // Health never goes below 0, so kill() runs only when it reaches exactly 0.
        health = Math.max(0, health - amount);
        if (health == 0) {
            kill();
        }
        return true;
    }

    /**
     * The armour points and toughness of the worn pieces take away up to 80% of the damage, less
     * when the damage is high against the toughness; the weapon's enchantments, such as breach,
     * may lower that share.
     */
    private static float reduceByArmor(float amount, DamageSource source, ArmorView worn) {
        float points = 0;
        float toughness = 0;
        for (EquipmentSlot slot : EquipmentSlot.values()) {
            CloudItemRegistry.Armor armor = slot.isArmor()
                    ? CloudItemRegistry.get().getArmor(worn.getItem(slot.getArmorSlot()).getType()) : null;
            // A piece counts only in the slot its type is made for.
            if (armor != null && armor.slot() == slot) {
                points += armor.material().defense(slot);
                toughness += armor.material().toughness();
            }
        }
        // The share is at least a fifth of the points and at most 20/25. With 20 points, no
        // toughness and 10 damage, 20 - 10/2 = 15 gives 0.6, so 4 damage gets through.
        float share = Math.clamp(points - amount / (2 + toughness / 4), points * 0.2f, 20) / 25;
        // The clamp keeps a weapon's change from making the damage negative or raising it above
        // the amount.
        share = Math.clamp(CloudEnchantmentRegistry.get().modifyArmorEffectiveness(source.getWeapon(), share), 0, 1);
        return amount * (1 - share);
    }

    /**
     * Dies: the health goes to 0 and the entity leaves its level.
     */
    public void kill() {
        // Health goes to 0 before close(), so isAlive() is false either way.
        health = 0;
        close();
    }

    @Override
    public void applyFallDamage(float distance, float extra, DamageSource source) {
        // The first 3 blocks are free: a 4.2-block fall gives ceil(1.2) = 2. The extra is added
        // only when this is positive.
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
        // Compared against the ticks left, not the first duration. Amplifier 1 with 100 ticks left
        // is replaced by amplifier 1 lasting 101 ticks, or by any amplifier 2, but not by
        // amplifier 1 lasting 100.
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
     * The active effect of the type, or null.
     */
    public @Nullable PotionEffect getPotionEffect(EffectType type) {
        ActiveEffect active = effects.get(type);
        return active == null ? null : active.effect;
    }

    /**
     * Removes every active effect, as drinking milk does.
     */
    public void clearActivePotionEffects(PotionEffectCause cause) {
        effects.clear();
    }

    /**
     * Effects count down first, then the entity moves, and the enchantments of its armour learn
     * where it went.
     */
    @Override
    public void tick() {
        if (isClosed()) {
            return;
        }
        // Effects count down before the entity moves. One of duration 1 or less is gone on the
        // first tick after it was added.
        for (Iterator<ActiveEffect> iterator = effects.values().iterator(); iterator.hasNext(); ) {
            ActiveEffect effect = iterator.next();
            if (--effect.remaining <= 0) {
                iterator.remove();
            }
        }
        super.tick();
        // super.tick() may close the entity; armour enchantments update only for one still in its
        // level.
        if (!isClosed()) {
            equipmentEffects.update(this, getArmor());
        }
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
