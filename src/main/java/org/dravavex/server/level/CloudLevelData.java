package org.dravavex.server.level;

import java.util.Objects;

import lombok.Getter;
import lombok.Setter;
import lombok.ToString;

import org.checkerframework.checker.nullness.qual.Nullable;
import org.dravavex.api.level.gamerule.GameRule;
import org.dravavex.api.level.gamerule.GameRuleMap;
import org.dravavex.math.vector.Vector3i;

/**
 * What a level keeps in its level.dat: name, dimension, generator and seed, spawn, clock, game
 * rules and weather.
 */
@Getter
@Setter
@ToString
public class CloudLevelData {

    /**
     * Never null: the setter rejects null.
     */
    private String name = "";
    /**
     * 0 for the overworld, 1 for the nether, 2 for the end.
     */
    private int dimension;
    /**
     * The generator named by the configuration; null for the default one.
     */
    private @Nullable String generator;
    /**
     * Never null: the setter turns null into an empty string.
     */
    private String generatorOptions = "";
    private long seed;
    private Vector3i spawn = Vector3i.from(0, 64, 0);
    /**
     * The level time, whose part within a day is the time of day.
     */
    private long time;
    /**
     * The ticks the level has run.
     */
    private long currentTick;
    /**
     * Whether the level's clock stands still.
     */
    private boolean timePaused;
    private GameRuleMap gameRules = new GameRuleMap();
    private boolean raining;
    /**
     * Ticks until rain starts or stops.
     */
    private int rainTime;
    private boolean thundering;
    /**
     * Ticks until thunder starts or stops.
     */
    private int thunderTime;

    public void setName(String name) {
        this.name = Objects.requireNonNull(name, "name");
    }

    public void setGeneratorOptions(@Nullable String generatorOptions) {
        this.generatorOptions = generatorOptions == null ? "" : generatorOptions;
    }

    public void setSpawn(Vector3i spawn) {
        this.spawn = Objects.requireNonNull(spawn, "spawn");
    }

    public CloudLevelData copy() {
        CloudLevelData copy = new CloudLevelData();
        copy.name = name;
        copy.dimension = dimension;
        copy.generator = generator;
        copy.generatorOptions = generatorOptions;
        copy.seed = seed;
        // The same vector is shared with the copy, not duplicated.
        copy.spawn = spawn;
        copy.time = time;
        copy.currentTick = currentTick;
        copy.timePaused = timePaused;
        // The copy gets its own rule map, so setting a rule on one leaves the other alone; the
        // values themselves are shared.
        copyRules(gameRules, copy.gameRules);
        copy.raining = raining;
        copy.rainTime = rainTime;
        copy.thundering = thundering;
        copy.thunderTime = thunderTime;
        return copy;
    }

    /**
     * The raw cast drops the pairing of each rule with its value type. Each value was stored under
     * that same rule, so the pair still matches.
     */
    @SuppressWarnings({"unchecked", "rawtypes"})
    private static void copyRules(GameRuleMap from, GameRuleMap to) {
        from.getValues().forEach((rule, value) -> to.set((GameRule) rule, value));
    }
}
