/*
 * Block entity for a conduit. On its first update and every 40 game ticks after, it rescans its
 * frame and grants conduit power to nearby players in water or rain. While hunting, it also picks
 * and damages a hostile target. Between scans, onUpdate only plays sounds while the conduit is
 * active. Activity, hunting and range all come from the latest ConduitStructure, and changes reach
 * clients through synchronizeState.
 */
package org.dravavex.server.blockentity;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Objects;
import java.util.concurrent.ThreadLocalRandom;

import org.checkerframework.checker.nullness.qual.Nullable;
import org.dravavex.api.block.Block;
import org.dravavex.api.blockentity.BlockEntityType;
import org.dravavex.api.blockentity.Conduit;
import org.dravavex.api.entity.Entity;
import org.dravavex.api.entity.Living;
import org.dravavex.api.entity.damage.DamageSource;
import org.dravavex.api.entity.damage.DamageTypes;
import org.dravavex.api.event.entity.PotionEffectCause;
import org.dravavex.api.level.chunk.Chunk;
import org.dravavex.api.level.sound.SoundTypes;
import org.dravavex.api.potion.EffectTypes;
import org.dravavex.api.potion.PotionEffect;
import org.dravavex.api.util.BoundingBox;
import org.dravavex.math.vector.Vector3i;
import org.dravavex.nbt.NbtMapBuilder;
import org.dravavex.server.entity.hostile.EntityHostile;
import org.dravavex.server.player.CloudPlayer;

public class ConduitBlockEntity extends BaseBlockEntity implements Conduit {

    /**
     * Scanning, granting effects and attacking happen only on this spacing, so a target takes at
     * most 4 damage per 40 ticks.
     */
    private static final int REFRESH_INTERVAL = 40;
    private static final int AMBIENT_INTERVAL = 80;
    private static final int HUNTING_RANGE = 8;
    /**
     * This duration is far longer than the 40-tick refresh, so the effect is granted again long
     * before it would run out.
     */
    private static final int EFFECT_DURATION = 260;
    private static final float ATTACK_DAMAGE = 4f;

    private ConduitStructure structure = new ConduitStructure(List.of());
    /**
     * This is the raw stored target; getTarget filters it by hunting state and validity.
     */
    private @Nullable Living target;
    /**
     * Stays false during the first scan, which forces that scan to run at once and keeps
     * synchronizeState from spawning to clients during it.
     */
    private boolean initialized;
    /**
     * Starts at 0, so the short sound plays on the first active tick.
     */
    private long nextShortSound;

    public ConduitBlockEntity(BlockEntityType<?> type, Chunk chunk, Vector3i position) {
        super(type, chunk, position);
    }

    @Override
    public boolean onUpdate() {
        if (this.isClosed()) {
            return false;
        }

        if (!this.isValid()) {
            this.close();
            return false;
        }

        long tick = this.getLevel().getGameTime();
        if (!this.initialized || tick % REFRESH_INTERVAL == 0) {
            this.refreshStructure();
            this.initialized = true;
        }

        // The refresh calls into players and entities, so the closed state is checked again before
        // going on.
        if (this.isClosed()) {
            return false;
        }

        super.onUpdate();

        if (this.isActive()) {
            if (tick % AMBIENT_INTERVAL == 0) {
                this.getLevel().playSound(this.getPosition(), SoundTypes.CONDUIT_AMBIENT);
            }
            if (tick >= this.nextShortSound) {
                // The next short sound comes 60 to 99 ticks later, since nextInt(40) yields 0 to
                // 39.
                this.nextShortSound = tick + 60 + ThreadLocalRandom.current().nextInt(40);
                this.getLevel().playSound(this.getPosition(), SoundTypes.CONDUIT_SHORT);
            }
        }
        return true;
    }

    @Override
    public boolean isSpawnable() {
        return true;
    }

    @Override
    public void saveAdditionalData(NbtMapBuilder tag) {
        super.saveAdditionalData(tag);

        // Active and Target are client-facing keys, so they are removed here to keep them out of
        // saved data.
        tag.remove("Target");
        tag.remove("Active");
    }

    @Override
    protected void saveClientData(NbtMapBuilder tag) {
        Living current = this.getTarget();
        tag.putBoolean("Active", this.isActive());
        // A value of -1 stands for no valid target.
        tag.putLong("Target", current == null ? -1 : current.getUniqueId());
    }

    @Override
    public boolean isActive() {
        return this.structure.isActive();
    }

    @Override
    public boolean isHunting() {
        return this.structure.isHunting();
    }

    @Override
    public Collection<Block> getFrameBlocks() {
        // Frame positions whose block is not loaded are dropped, so this list can be shorter than
        // getFrameBlockCount.
        return this.structure.frameBlocks().stream()
                .<Block>map(this.getLevel()::getLoadedBlock)
                .filter(Objects::nonNull)
                .toList();
    }

    @Override
    public int getFrameBlockCount() {
        return this.structure.frameBlocks().size();
    }

    @Override
    public int getRange() {
        return this.structure.range();
    }

    @Override
    public BoundingBox getHuntingArea() {
        Vector3i position = this.getPosition();
        // The box is 17 blocks wide, centred on the conduit. For example, x = 100 gives bounds 92
        // to 109. isValidTarget's spherical check of radius 8 is stricter than this box.
        return new BoundingBox(position.getX() - HUNTING_RANGE, position.getY() - HUNTING_RANGE, position.getZ() - HUNTING_RANGE,
                position.getX() + HUNTING_RANGE + 1, position.getY() + HUNTING_RANGE + 1, position.getZ() + HUNTING_RANGE + 1);
    }

    @Override
    public @Nullable Living getTarget() {
        Living current = this.target;
        // The target is re-checked on every read, so one that died or left range reads as null
        // before the next scan clears it.
        return this.isHunting() && current != null && this.isValidTarget(current) ? current : null;
    }

    @Override
    public boolean hasTarget() {
        return this.getTarget() != null;
    }

    @Override
    public boolean setTarget(@Nullable Living target) {
        // Setting the same target returns false, and so does clearing when nothing is stored. A
        // new non-null target must pass the hunting and validity checks.
        if (target != this.target && (target == null || this.isHunting() && this.isValidTarget(target))) {
            this.target = target;
            this.synchronizeState();
            return true;
        }
        return false;
    }

    private void refreshStructure() {
        boolean wasActive = this.isActive();
        Living previousTarget = this.target;

        this.structure = ConduitStructure.scan(this.getLevel(), this.getPosition());

        if (wasActive != this.isActive()) {
            this.getLevel().playSound(this.getPosition(), this.isActive() ? SoundTypes.CONDUIT_ACTIVATE : SoundTypes.CONDUIT_DEACTIVATE);
        }

        if (this.isActive()) {
            this.applyEffects();
        }

        if (this.isClosed()) {
            return;
        }

        // An invalid target is only dropped here; a replacement is chosen on the next refresh, 40
        // ticks later.
        if (!this.isHunting()) {
            this.target = null;
        } else if (this.target == null) {
            this.target = this.selectTarget();
        } else if (!this.isValidTarget(this.target)) {
            this.target = null;
        }

        Living current = this.target;
        // Damage is dealt once per refresh. The attack sound plays only when damage reports
        // success.
        if (current != null && current.damage(ATTACK_DAMAGE, DamageSource.builder(DamageTypes.MAGIC).block(this.getBlock()).build())) {
            this.getLevel().playSound(current.getPosition(), SoundTypes.CONDUIT_ATTACK);
        }

        // Clients are synced only when activity or the stored target changed during this refresh.
        if (wasActive != this.isActive() || previousTarget != this.target) {
            this.synchronizeState();
        }
    }

    private void applyEffects() {
        int range = this.getRange();
        PotionEffect effect = new PotionEffect(EffectTypes.CONDUIT_POWER, EFFECT_DURATION, 0, true, true);
        for (CloudPlayer player : this.getLevel().getPlayers().values()) {
            // Player range comes from the scanned structure, not from the fixed hunting range.
            if (player.isAlive() && withinRange(this.getPosition(), player, range) && player.isInWaterOrRain()) {
                player.addPotionEffect(effect, null, PotionEffectCause.CONDUIT);
            }
        }
    }

    private @Nullable Living selectTarget() {
        List<Living> candidates = new ArrayList<>();
        for (Entity entity : this.getLevel().getNearbyEntities(this.getHuntingArea())) {
            if (entity instanceof EntityHostile hostile && this.isValidTarget(hostile) && hostile.isInWaterOrRain()) {
                candidates.add(hostile);
            }
        }
        // The target is picked at random among the valid hostiles in water or rain.
        return candidates.isEmpty() ? null : candidates.get(ThreadLocalRandom.current().nextInt(candidates.size()));
    }

    private boolean isValidTarget(Living target) {
        return target.isAlive() && !target.isClosed() && target.getLevel() == this.getLevel() &&
                withinRange(this.getPosition(), target, HUNTING_RANGE);
    }

    private void synchronizeState() {
        if (this.isClosed()) {
            return;
        }

        this.setDirty();
        if (this.initialized) {
            this.spawnToAll();
        }
    }

    private static boolean withinRange(Vector3i origin, Entity entity, int range) {
        Vector3i position = entity.getPosition().toInt();
        double dx = position.getX() - (double) origin.getX();
        double dy = position.getY() - (double) origin.getY();
        double dz = position.getZ() - (double) origin.getZ();
        // Squared distances are compared with a strict less-than. For example, with range 8, an
        // offset of (4,4,4) gives 48 and is in range, while (5,5,5) gives 75 and is out.
        return dx * dx + dy * dy + dz * dz < (double) range * range;
    }
}
