package org.dravavex.api.entity.damage;

import java.util.Objects;

import org.checkerframework.checker.nullness.qual.Nullable;
import org.dravavex.api.block.Block;
import org.dravavex.api.entity.Entity;
import org.dravavex.api.item.ItemStack;

/**
 * What caused some damage: its type and, when a block or an entity dealt it, the block or the
 * entity with its weapon. Immutable; built with {@link #builder(DamageType)}.
 */
public final class DamageSource {

    private final DamageType damageType;
    private final @Nullable Block block;
    private final @Nullable Entity entity;
    private final ItemStack weapon;

    /**
     * Copies the builder's fields, so changing the builder after build leaves the built source as
     * it was.
     */
    private DamageSource(Builder builder) {
        this.damageType = builder.damageType;
        this.block = builder.block;
        this.entity = builder.entity;
        this.weapon = builder.weapon;
    }

    public static Builder builder(DamageType damageType) {
        return new Builder(damageType);
    }

    public DamageType getDamageType() {
        return damageType;
    }

    /**
     * The block that dealt the damage, or null.
     */
    public @Nullable Block getBlock() {
        return block;
    }

    /**
     * The entity that dealt the damage, or null.
     */
    public @Nullable Entity getEntity() {
        return entity;
    }

    /**
     * The item the damage was dealt with; {@link ItemStack#EMPTY} for none.
     */
    public ItemStack getWeapon() {
        return weapon;
    }

    @Override
    public String toString() {
        // Shows the type and, for block damage, the block's position; the entity and weapon are
        // left out, as in "DamageSource(minecraft:fall)".
        return "DamageSource(" + damageType + (block == null ? "" : ", " + block.getPosition()) + ")";
    }

    public static final class Builder {

        private final DamageType damageType;
        private @Nullable Block block;
        private @Nullable Entity entity;
        /**
         * Defaults to EMPTY and cannot be set to null, so getWeapon never returns null.
         */
        private ItemStack weapon = ItemStack.EMPTY;

        private Builder(DamageType damageType) {
            // The type is required; block and entity stay null unless set.
            this.damageType = Objects.requireNonNull(damageType, "damageType");
        }

        /**
         * Each setter returns the builder for chaining; a later call replaces the earlier value.
         */
        public Builder block(@Nullable Block block) {
            this.block = block;
            return this;
        }

        public Builder entity(@Nullable Entity entity) {
            this.entity = entity;
            return this;
        }

        public Builder weapon(ItemStack weapon) {
            this.weapon = Objects.requireNonNull(weapon, "weapon");
            return this;
        }

        /**
         * Each call makes a new source, so one builder can produce several.
         */
        public DamageSource build() {
            return new DamageSource(this);
        }
    }
}
