/*
 * Runs cauldron behaviour: item use, keeping a Cauldron block entity in place, filling from
 * dripstone drips and precipitation, and reacting to entities inside. The fill level (0 to FULL)
 * and liquid kind are block-state traits, and the extra contents live in the block entity, or are
 * PLAIN without one. Each fill change goes through change, which fires a CauldronLevelChangeEvent
 * and applies its result only if listeners did not alter the cauldron or the player's held item.
 * Contents are forced to PLAIN unless the cauldron is a water cauldron with a fill above zero.
 */
package org.dravavex.server.block.component;

import java.util.Objects;
import java.util.concurrent.ThreadLocalRandom;
import java.util.random.RandomGenerator;

import lombok.experimental.UtilityClass;

import org.checkerframework.checker.nullness.qual.Nullable;
import org.dravavex.api.block.Block;
import org.dravavex.api.block.BlockState;
import org.dravavex.api.block.BlockTraits;
import org.dravavex.api.block.BlockTypes;
import org.dravavex.api.block.LiquidType;
import org.dravavex.api.block.LiquidTypes;
import org.dravavex.api.block.component.ComplexBlockHandler;
import org.dravavex.api.block.component.EntityInsideBlockHandler;
import org.dravavex.api.block.component.TickBlockHandler;
import org.dravavex.api.block.component.UseBlockHandler;
import org.dravavex.api.blockentity.BlockEntityTypes;
import org.dravavex.api.blockentity.Cauldron;
import org.dravavex.api.blockentity.CauldronContents;
import org.dravavex.api.entity.Entity;
import org.dravavex.api.event.block.CauldronChangeReason;
import org.dravavex.api.event.block.CauldronLevelChangeEvent;
import org.dravavex.api.item.ItemStack;
import org.dravavex.api.level.gamerule.GameRules;
import org.dravavex.api.level.sound.SoundType;
import org.dravavex.api.level.sound.SoundTypes;
import org.dravavex.api.player.Player;
import org.dravavex.api.util.BoundingBox;
import org.dravavex.api.util.data.Bucket;
import org.dravavex.server.level.CloudLevel;
import org.dravavex.server.registry.CloudBlockEntityRegistry;

@UtilityClass
public class CauldronBlockHandlers {

    /**
     * A full cauldron holds FULL / BOTTLE = 3 bottles.
     */
    private static final int FULL = 6;
    private static final int BOTTLE = 2;

    /**
     * Null players and spectators cannot use a cauldron; everything else is decided by
     * CauldronItemInteractions.use.
     */
    public final UseBlockHandler USE = (block, player, face, item) -> {
        return player != null && !player.isSpectator()
                && CauldronItemInteractions.use(block, player, face, item);
    };

    /**
     * Creates and spawns a block entity if none exists, then clears its contents when the cauldron
     * is empty or holds anything but water.
     */
    public final ComplexBlockHandler ON_STATE_CHANGED = block -> {
        Cauldron cauldron = block.getLevel().getBlockEntity(block.getPosition()) instanceof Cauldron entity
                ? entity : null;
        if (cauldron == null) {
            cauldron = CloudBlockEntityRegistry.get().newEntity(BlockEntityTypes.CAULDRON, block);
            cauldron.setDirty();
            cauldron.spawnToAll();
        }
        if (fill(block) == 0 || content(block) != Bucket.WATER) {
            cauldron.setContents(CauldronContents.PLAIN);
        }
    };

    /**
     * A drip needs a dripstone tip above that yields a fluid the cauldron accepts. Lava fills the
     * cauldron fully at once; water adds one bottle, capped at FULL (fill 4 becomes 6).
     */
    public final TickBlockHandler ON_TICK = (block, random) -> {
        Block source = PointedDripstoneBlockHandlers.findTipAbove(block);
        if (source == null) {
            return;
        }
        LiquidType fluid = PointedDripstoneBlockHandlers.fillingFluid(source);
        if (fluid == null || !canReceiveDrip(block, fluid)) {
            return;
        }
        boolean lava = fluid == LiquidTypes.LAVA;
        Bucket contents = lava ? Bucket.LAVA : Bucket.WATER;
        int fill = lava ? FULL : Math.min(FULL, fill(block) + BOTTLE);
        BlockState filledState = state(contents, fill);
        if (change(block, null, CauldronChangeReason.NATURAL_FILL, filledState)) {
            SoundType sound = lava ? SoundTypes.CAULDRON_DRIP_LAVA_POINTED_DRIPSTONE
                    : SoundTypes.CAULDRON_DRIP_WATER_POINTED_DRIPSTONE;
            // The supplied random may be null, so the thread-local one is used instead; pitch ends
            // up between 0.9 and 1.0.
            RandomGenerator rand = random == null ? ThreadLocalRandom.current() : random;
            float pitch = 0.9f + rand.nextFloat() * 0.1f;
            block.getLevel().playSound(block.getPosition(), sound, 2f, pitch);
        }
    };

    /**
     * The liquid surface sits (6 + 1.5 * fill) / 16 above the block's base, so fill 2 gives 9/16
     * and fill 6 gives 15/16. The entity's box must reach into the basin: above base + 0.25, below
     * the surface, and within 0.125 to 0.875 on X and Z.
     */
    public final EntityInsideBlockHandler ON_ENTITY_INSIDE = (block, entity, precise) -> {
        int fill = fill(block);
        BoundingBox entityBox = entity.getBoundingBox();
        float surface = block.getY() + (6f + 1.5f * fill) / 16f;
        if (fill == 0 || entityBox.getMinY() >= surface || entityBox.getMaxY() <= block.getY() + 0.25f
                || entityBox.getMaxX() <= block.getX() + 0.125f || entityBox.getMinX() >= block.getX() + 0.875f
                || entityBox.getMaxZ() <= block.getZ() + 0.125f || entityBox.getMinZ() >= block.getZ() + 0.875f) {
            return;
        }
        Bucket contents = content(block);
        if (contents == Bucket.LAVA) {
            DefaultBlockHandlers.LAVA_ENTITY_INSIDE.execute(block, entity, precise);
            return;
        }
        // Only burning entities are affected, and only when they are allowed to change the
        // cauldron.
        if (!entity.isOnFire() || !mayChangeContents(block, entity)) {
            return;
        }
        // Putting out a fire uses up one bottle of the water or powder snow, never dropping
        // below 0; the cauldron keeps what it holds.
        BlockState next = state(contents, Math.max(0, fill - BOTTLE));
        // The entity is put out only if the level change went through.
        if (change(block, entity, CauldronChangeReason.EXTINGUISH, next)) {
            entity.extinguish();
        }
    };

    /**
     * Accepts only water or lava into a plain, non-full cauldron. Lava needs an empty cauldron,
     * because the last clause lets a filled cauldron take only water dripping into water.
     */
    public boolean canReceiveDrip(Block block, LiquidType fluid) {
        return (fluid == LiquidTypes.WATER || fluid == LiquidTypes.LAVA)
                && block.getState().getType() == BlockTypes.CAULDRON
                && fill(block) < FULL
                && isPlain(block)
                && (fill(block) == 0 || content(block) == Bucket.WATER && fluid == LiquidTypes.WATER);
    }

    /**
     * Each call succeeds with chance 0.1 for snow or 0.05 for rain. It adds one bottle of powder
     * snow or water if the cauldron is empty or already holds that same kind.
     */
    public void collectPrecipitation(Block block, boolean snow, RandomGenerator random) {
        if (block.getState().getType() != BlockTypes.CAULDRON) {
            return;
        }
        int fill = fill(block);
        Bucket expected = snow ? Bucket.POWDER_SNOW : Bucket.WATER;
        if (fill == FULL || !isPlain(block) || fill > 0 && content(block) != expected
                || random.nextFloat() >= (snow ? 0.1f : 0.05f)) {
            return;
        }
        BlockState next = state(expected, Math.min(FULL, fill + BOTTLE));
        change(block, null, CauldronChangeReason.NATURAL_FILL, next);
    }

    /**
     * Keeps the cauldron's current block-entity contents.
     */
    private boolean change(Block block, @Nullable Entity entity, CauldronChangeReason reason, BlockState newState) {
        return change(block, entity, reason, newState, contents(block));
    }

    /**
     * The old contents and held item are captured before the event fires. Listeners may change the
     * world, so any change to the block state, contents or selected item cancels the update. The
     * event's possibly replaced state and contents are then applied.
     */
    public boolean change(Block block, @Nullable Entity entity, CauldronChangeReason reason, BlockState newState,
                           CauldronContents newContents) {
        CauldronContents oldContents = contents(block);
        ItemStack selectedItem = entity instanceof Player player ? player.getInventory().getSelectedItem() : null;
        CauldronLevelChangeEvent event = new CauldronLevelChangeEvent(block, entity, reason, newState, newContents);
        block.getLevel().getServer().getEventManager().fire(event);
        if (event.isCancelled()
                || block.getLevel().getBlockState(block.getPosition()) != block.getState()
                || !oldContents.equals(contents(block))
                || entity instanceof Player player && !Objects.equals(selectedItem, player.getInventory().getSelectedItem())) {
            return false;
        }
        BlockState resultState = event.getNewState();
        CauldronContents result = event.getNewContents();
        if (resultState.getType() != BlockTypes.CAULDRON
                || resultState.ensureTrait(BlockTraits.FILL_LEVEL) == 0
                || resultState.ensureTrait(BlockTraits.CAULDRON_TYPE) != Bucket.WATER) {
            // Non-water, empty or non-cauldron results cannot carry contents.
            result = CauldronContents.PLAIN;
        }

        if (resultState != block.getState()) {
            if (!block.getLevel().setBlockState(block.getPosition(), resultState)) {
                return false;
            }
        }
        // Checked even when no write was needed, so true always means the level now holds
        // resultState.
        if (block.getLevel().getBlockState(block.getPosition()) != resultState) {
            return false;
        }
        if (resultState.getType() == BlockTypes.CAULDRON) {
            Cauldron cauldron = block.getLevel().getBlockEntity(block.getPosition()) instanceof Cauldron existing
                    ? existing : null;
            // A block entity is created only to store non-plain contents; refresh gives it the
            // block in its new state.
            if (cauldron == null && !result.equals(CauldronContents.PLAIN)) {
                cauldron = CloudBlockEntityRegistry.get().newEntity(BlockEntityTypes.CAULDRON, block.refresh());
            }
            if (cauldron != null) {
                cauldron.setContents(result);
            }
        }
        return true;
    }

    /**
     * A position without a Cauldron block entity counts as PLAIN.
     */
    public CauldronContents contents(Block block) {
        return block.getLevel().getBlockEntity(block.getPosition()) instanceof Cauldron cauldron
                ? cauldron.getContents() : CauldronContents.PLAIN;
    }

    private boolean isPlain(Block block) {
        return contents(block).equals(CauldronContents.PLAIN);
    }

    /**
     * Players must not be spectators, and must be operators or outside the spawn radius, which is
     * checked only for CloudLevel. Other entities depend on the mob-griefing rule.
     */
    private boolean mayChangeContents(Block block, Entity entity) {
        if (entity instanceof Player player) {
            return !player.isSpectator() && (player.isOp()
                    || !(block.getLevel() instanceof CloudLevel level) || !level.isInSpawnRadius(block.getPosition()));
        }
        return block.getLevel().getGameRules().get(GameRules.MOB_GRIEFING);
    }

    public int fill(Block block) {
        return block.getState().ensureTrait(BlockTraits.FILL_LEVEL);
    }

    public Bucket content(Block block) {
        return block.getState().ensureTrait(BlockTraits.CAULDRON_TYPE);
    }

    /**
     * Builds the state from the default cauldron state without checking that fill lies in 0 to
     * FULL.
     */
    public BlockState state(Bucket content, int fill) {
        return BlockTypes.CAULDRON.getDefaultState()
                .withTrait(BlockTraits.CAULDRON_TYPE, content)
                .withTrait(BlockTraits.FILL_LEVEL, fill);
    }
}
