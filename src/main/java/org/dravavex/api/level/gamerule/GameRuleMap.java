package org.dravavex.api.level.gamerule;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The game rule values of one level. A rule that was never set has its default value. Safe to use
 * from several threads.
 */
public final class GameRuleMap {

    /**
     * Holds only rules that were set, and get falls back to the default for the rest. This way no
     * null value is ever stored, which ConcurrentHashMap refuses.
     */
    private final Map<GameRule<?>, Object> values = new ConcurrentHashMap<>();

    public <T> T get(GameRule<T> rule) {
        Objects.requireNonNull(rule, "rule");
        Object value = values.get(rule);
        // cast checks the stored value against the rule's value type.
        return value == null ? rule.getDefaultValue() : rule.getValueType().cast(value);
    }

    /**
     * @throws ClassCastException when the value is not of the rule's value type, which can only
     *                            happen through unchecked casts
     */
    public <T> void set(GameRule<T> rule, T value) {
        Objects.requireNonNull(rule, "rule");
        values.put(rule, rule.getValueType().cast(Objects.requireNonNull(value, "value")));
    }

    /**
     * Every rule of {@link GameRules#values()} with its current value, in that order; an
     * unmodifiable copy.
     */
    public Map<GameRule<?>, Object> getValues() {
        Map<GameRule<?>, Object> snapshot = new LinkedHashMap<>();
        for (GameRule<?> rule : GameRules.values()) {
            // Each rule is read on its own, so writes made at the same time can land between
            // reads. The snapshot is not taken atomically.
            snapshot.put(rule, get(rule));
        }
        return Collections.unmodifiableMap(snapshot);
    }

    @Override
    public String toString() {
        return "GameRuleMap" + getValues();
    }
}
