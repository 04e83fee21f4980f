package org.dravavex.api.entity.damage;

import java.util.Objects;

import org.checkerframework.checker.nullness.qual.Nullable;
import org.dravavex.api.block.Block;

/**
 * What caused some damage: its type and, when a block dealt it, the block. Immutable; built with
 * {@link #builder(DamageType)}.
 */
public final class DamageSource {

    private final DamageType damageType;
    private final @Nullable Block block;

    private DamageSource(Builder builder) {
        this.damageType = builder.damageType;
        this.block = builder.block;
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

    @Override
    public String toString() {
        return "DamageSource(" + damageType + (block == null ? "" : ", " + block.getPosition()) + ")";
    }

    public static final class Builder {

        private final DamageType damageType;
        private @Nullable Block block;

        private Builder(DamageType damageType) {
            this.damageType = Objects.requireNonNull(damageType, "damageType");
        }

        public Builder block(@Nullable Block block) {
            this.block = block;
            return this;
        }

        public DamageSource build() {
            return new DamageSource(this);
        }
    }
}
