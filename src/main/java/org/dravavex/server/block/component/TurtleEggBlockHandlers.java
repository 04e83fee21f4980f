/*
 * Turtle egg behaviour as block handlers: eggs stack one per placement, lose one at a time to
 * survival mining and trampling, and on sand go through crack stages on random ticks before
 * hatching into turtles. The egg count lives in the TURTLE_EGG_COUNT trait and is moved up or down
 * by its ordinal through COUNTS, and ordinal plus one is the number of turtles that hatch. A
 * change that goes through an event is applied only if the block still holds the state it had
 * before the event fired. Lombok's UtilityClass makes every member static.
 */
package org.dravavex.server.block.component;

import java.util.concurrent.ThreadLocalRandom;
import java.util.random.RandomGenerator;

import lombok.experimental.UtilityClass;

import org.dravavex.api.block.Block;
import org.dravavex.api.block.BlockState;
import org.dravavex.api.block.BlockStates;
import org.dravavex.api.block.BlockTags;
import org.dravavex.api.block.BlockTraits;
import org.dravavex.api.block.BlockTypes;
import org.dravavex.api.block.component.BlockDestroyHandler;
import org.dravavex.api.block.component.ComplexBlockHandler;
import org.dravavex.api.block.component.EntityBlockHandler;
import org.dravavex.api.block.component.FallOnBlockHandler;
import org.dravavex.api.block.component.PlaceBlockHandler;
import org.dravavex.api.block.component.PlacementStateHandler;
import org.dravavex.api.block.component.ReplaceBlockHandler;
import org.dravavex.api.block.component.TickBlockHandler;
import org.dravavex.api.entity.Entity;
import org.dravavex.api.entity.EntityTypes;
import org.dravavex.api.entity.Living;
import org.dravavex.api.entity.passive.Turtle;
import org.dravavex.api.event.Event;
import org.dravavex.api.event.block.BlockFadeEvent;
import org.dravavex.api.event.block.BlockGrowEvent;
import org.dravavex.api.event.entity.CreatureSpawnEvent;
import org.dravavex.api.event.entity.CreatureSpawnReason;
import org.dravavex.api.event.entity.EntityInteractEvent;
import org.dravavex.api.event.player.PlayerInteractEvent;
import org.dravavex.api.level.Level;
import org.dravavex.api.level.Location;
import org.dravavex.api.level.gamerule.GameRules;
import org.dravavex.api.level.particle.ParticleTypes;
import org.dravavex.api.level.sound.SoundType;
import org.dravavex.api.level.sound.SoundTypes;
import org.dravavex.api.player.Player;
import org.dravavex.api.util.Direction;
import org.dravavex.api.util.data.CrackedState;
import org.dravavex.api.util.data.TurtleEggCount;
import org.dravavex.math.vector.Vector3f;
import org.dravavex.server.block.util.BlockSupport;
import org.dravavex.server.entity.CloudEntity;
import org.dravavex.server.level.CloudLevel;
import org.dravavex.server.registry.CloudEntityRegistry;

@UtilityClass
public class TurtleEggBlockHandlers {

    /**
     * Indexed by a count's ordinal to step one egg up or down; the last entry is the count at
     * which no more eggs can be added.
     */
    private final TurtleEggCount[] COUNTS = TurtleEggCount.values();

    /**
     * Shows 15 particles at random points across the block's width and depth and up to the top of
     * its outline shape, and only when the egg sits on sand.
     */
    public final ComplexBlockHandler ON_ADDED = block -> {
        Block below = block.getLevel().getLoadedBlock(block.getPosition().add(0, -1, 0));
        if (below == null || !below.getState().is(BlockTags.SAND)) {
            return;
        }
        RandomGenerator random = ThreadLocalRandom.current();
        float height = block.getState().getOutlineShape().bounds().getMaxY();
        for (int i = 0; i < 15; i++) {
            Vector3f position = block.getPosition().toFloat()
                    .add(random.nextFloat(), random.nextFloat() * height, random.nextFloat());
            block.getLevel().spawnParticle(ParticleTypes.VILLAGER_HAPPY, position);
        }
    };

    /**
     * Lets another egg merge into this block unless the stack is already FOUR_EGG or the placing
     * player sneaks; a null player counts as not sneaking.
     */
    public final ReplaceBlockHandler CAN_BE_REPLACED = (block, placing, player, face, clickPosition) ->
            (player == null || !player.isSneaking()) && placing.getType() == BlockTypes.TURTLE_EGG &&
                    block.getState().ensureTrait(BlockTraits.TURTLE_EGG_COUNT) != TurtleEggCount.FOUR_EGG;

    /**
     * Returning null rejects the placement. A fresh egg needs a sturdy upward face beneath it and
     * starts as one uncracked egg; an existing stack keeps its cracks and gains one count, or is
     * rejected when already at the last count.
     */
    public final PlacementStateHandler RESOLVE_PLACEMENT_STATE = (defaultState, block, player, face, clickPosition) -> {
        if (block.getState().getType() != BlockTypes.TURTLE_EGG) {
            if (!BlockSupport.isFaceSturdy(block.getLevel(), block.getPosition().add(0, -1, 0), Direction.UP)) {
                return null;
            } else {
                return defaultState
                        .withTrait(BlockTraits.TURTLE_EGG_COUNT, TurtleEggCount.ONE_EGG)
                        .withTrait(BlockTraits.CRACKED_STATE, CrackedState.NO_CRACKS);
            }
        }
        BlockState current = block.getState();
        int count = current.ensureTrait(BlockTraits.TURTLE_EGG_COUNT).ordinal();
        return count == COUNTS.length - 1 ? null
                : current.withTrait(BlockTraits.TURTLE_EGG_COUNT, COUNTS[count + 1]);
    };

    /**
     * Without a player nothing is placed. The bone meal sound marks only a stack that grew on
     * sand, and only if the written state is still in place after the write.
     */
    public final PlaceBlockHandler ON_PLACE = (state, player, position, face, clickPosition) -> {
        if (player == null) {
            return false;
        }
        Level level = player.getLevel();
        BlockState previous = level.getBlockState(position);
        if (!level.setBlockState(position, state, true, true)) {
            return false;
        }
        if (level.getBlockState(position) == state &&
                previous.getType() == BlockTypes.TURTLE_EGG &&
                state.ensureTrait(BlockTraits.TURTLE_EGG_COUNT).ordinal()
                        > previous.ensureTrait(BlockTraits.TURTLE_EGG_COUNT).ordinal()) {
            Block below = level.getLoadedBlock(position.add(0, -1, 0));
            if (below != null && below.getState().is(BlockTags.SAND)) {
                level.playSound(position, SoundTypes.ITEM_BONE_MEAL_USE);
            }
        }
        return true;
    };

    /**
     * Survival players remove one egg without break particles; creative players and every
     * non-player cause clear the whole block, with the break sound played only for players.
     */
    public final BlockDestroyHandler ON_DESTROY = (block, cause) -> {
        if (cause instanceof Player player && !player.isCreative()) {
            decreaseEggs(block, false);
        } else {
            if (block.getLevel().setBlockState(block.getPosition(), BlockStates.AIR) && cause instanceof Player) {
                playSound(block, SoundTypes.BLOCK_TURTLE_EGG_BREAK, ThreadLocalRandom.current());
            }
        }
    };

    /**
     * Each step by an entity other than a sneaking player may trample, with a 1 in 100 chance.
     */
    public final EntityBlockHandler ON_STEP_ON = (block, entity) -> {
        if (!(entity instanceof Player player) || !player.isSneaking()) {
            trample(block, entity, 100);
        }
    };

    /**
     * Landing tramples with a 1 in 3 chance unless the entity is one of the types excluded in
     * canTrampleOnLanding; the default fall handling runs either way.
     */
    public final FallOnBlockHandler ON_FALL_ON = (block, entity, distance) -> {
        if (canTrampleOnLanding(entity)) {
            trample(block, entity, 3);
        }
        DefaultBlockHandlers.ON_FALL_ON.execute(block, entity, distance);
    };

    /**
     * Falls back to the thread-local generator when the caller passes no random source.
     */
    public final TickBlockHandler ON_RANDOM_TICK = (block, random) -> grow(block, random == null ? ThreadLocalRandom.current() : random);

    /**
     * Turtles and bats never trample. Players are skipped when spectating or, in a CloudLevel,
     * when not op inside the spawn radius; other living entities need the MOB_GRIEFING rule;
     * non-living entities never trample. The chance roll comes before the event, so listeners only
     * see tramples that would happen.
     */
    private void trample(Block block, Entity entity, int randomness) {
        if (entity.getType() == EntityTypes.TURTLE || entity.getType() == EntityTypes.BAT) {
            return;
        }
        Level level = block.getLevel();
        Event interaction;
        if (entity instanceof Player player) {
            if (player.isSpectator() || level instanceof CloudLevel cloudLevel && !player.isOp() &&
                    cloudLevel.isInSpawnRadius(block.getPosition())) {
                return;
            }
            interaction = new PlayerInteractEvent(player, null, block, null, PlayerInteractEvent.Action.PHYSICAL);
        } else if (entity instanceof Living) {
            if (!level.getGameRules().get(GameRules.MOB_GRIEFING)) {
                return;
            }
            interaction = new EntityInteractEvent(entity, block);
        } else {
            return;
        }
        // nextInt(randomness) is 0 with probability 1 / randomness, e.g. 1 in 3 for a landing and
        // 1 in 100 for a step.
        RandomGenerator random = level instanceof CloudLevel cloudLevel ? cloudLevel.getRandom() : ThreadLocalRandom.current();
        if (random.nextInt(randomness) != 0) {
            return;
        }
        level.getServer().getEventManager().fire(interaction);
        // The state check makes the removal skip if a listener or anything else already altered
        // the block.
        if (!interaction.isCancelled() && level.getBlockState(block.getPosition()) == block.getState()) {
            decreaseEggs(block, true);
        }
    }

    private boolean canTrampleOnLanding(Entity entity) {
        return entity.getType() != EntityTypes.ZOMBIE &&
                entity.getType() != EntityTypes.HUSK &&
                entity.getType() != EntityTypes.DROWNED &&
                entity.getType() != EntityTypes.ZOMBIE_VILLAGER &&
                entity.getType() != EntityTypes.DEPRECATED_ZOMBIE_VILLAGER &&
                entity.getType() != EntityTypes.ZOMBIE_PIGMAN;
    }

    /**
     * The lowest count turns the block into air, otherwise one egg is removed; nothing plays if
     * the block changed since the caller read it or the write fails.
     */
    private void decreaseEggs(Block block, boolean playParticles) {
        Level level = block.getLevel();
        BlockState state = block.getState();
        int count = state.ensureTrait(BlockTraits.TURTLE_EGG_COUNT).ordinal();
        BlockState replacement = count == 0 ? BlockStates.AIR : state.withTrait(BlockTraits.TURTLE_EGG_COUNT, COUNTS[count - 1]);
        if (level.getBlockState(block.getPosition()) != state || !level.setBlockState(block.getPosition(), replacement)) {
            return;
        }
        playSound(block, SoundTypes.BLOCK_TURTLE_EGG_BREAK, ThreadLocalRandom.current());
        if (playParticles) {
            level.playBlockBreakEffect(block.getPosition(), state);
        }
    }

    /**
     * Eggs only develop on sand.
     */
    private void grow(Block block, RandomGenerator random) {
        Level level = block.getLevel();
        Block below = level.getLoadedBlock(block.getPosition().add(0, -1, 0));
        if (below == null || !below.getState().is(BlockTags.SAND)) {
            return;
        }
        long time = level.getTime();
        // within this time window the eggs always advance, otherwise only rarely
        boolean dawn = level.hasDaylightCycle() && time >= 21062 && time < 21905;
        // nextFloat is always below 1, so inside the window every random tick advances the egg;
        // outside it about 1 tick in 500 does.
        if (random.nextFloat() >= (dawn ? 1F : 0.002F)) {
            return;
        }
        BlockState state = block.getState();
        CrackedState cracks = state.ensureTrait(BlockTraits.CRACKED_STATE);
        if (cracks != CrackedState.MAX_CRACKED) {
            // NO_CRACKS moves to CRACKED and any other state short of MAX_CRACKED moves to
            // MAX_CRACKED; a MAX_CRACKED egg hatches on its next successful roll.
            CrackedState next = cracks == CrackedState.NO_CRACKS ? CrackedState.CRACKED : CrackedState.MAX_CRACKED;
            BlockGrowEvent event = new BlockGrowEvent(block, state.withTrait(BlockTraits.CRACKED_STATE, next));
            level.getServer().getEventManager().fire(event);
            // The state a listener left on the event is the one written, and the crack sound needs
            // the block unchanged and the write to succeed.
            if (!event.isCancelled() && level.getBlockState(block.getPosition()) == state && level.setBlockState(block.getPosition(), event.getNewState())) {
                playSound(block, SoundTypes.BLOCK_TURTLE_EGG_CRACK, random);
            }
            return;
        }
        hatch(block, random);
    }

    /**
     * The block is cleared first through a fade event; turtles spawn only if that write succeeds
     * and the new state is air, while a non-air state set by a listener is still written but
     * spawns none.
     */
    private void hatch(Block block, RandomGenerator random) {
        Level level = block.getLevel();
        BlockFadeEvent event = new BlockFadeEvent(block, BlockStates.AIR);
        level.getServer().getEventManager().fire(event);
        if (event.isCancelled() || level.getBlockState(block.getPosition()) != block.getState() ||
                !level.setBlockState(block.getPosition(), event.getNewState()) || event.getNewState() != BlockStates.AIR) {
            return;
        }
        playSound(block, SoundTypes.MOB_TURTLE_BABY_BORN, random);
        // One turtle per egg: the count ordinal plus one.
        int count = block.getState().ensureTrait(BlockTraits.TURTLE_EGG_COUNT).ordinal() + 1;
        for (int i = 0; i < count; i++) {
            level.playBlockBreakEffect(block.getPosition(), block.getState());
            // Turtles line up along X, e.g. at offsets 0.3, 0.5, 0.7 and 0.9 for four eggs, all at
            // Z plus 0.3 and the block's Y.
            Location location = Location.from(
                    block.getPosition().getX() + 0.3f + i * 0.2f, block.getPosition().getY(),
                    block.getPosition().getZ() + 0.3f, 0, 0, level);
            Turtle turtle = CloudEntityRegistry.get().newEntity(EntityTypes.TURTLE, location);
            // Each turtle gets age -24000 and the egg's block position as its home.
            turtle.setAge(-24000);
            turtle.setHome(Location.from(block.getPosition().toFloat(), 0, 0, level));
            ((CloudEntity) turtle).spawn(new CreatureSpawnEvent(turtle, CreatureSpawnReason.EGG));
        }
    }

    /**
     * Volume is fixed at 0.7 and pitch varies uniformly between 0.9 and 1.1.
     */
    private void playSound(Block block, SoundType base, RandomGenerator random) {
        block.getLevel().playSound(block.getPosition(), base, 0.7f, 0.9f + random.nextFloat() * 0.2f);
    }
}
