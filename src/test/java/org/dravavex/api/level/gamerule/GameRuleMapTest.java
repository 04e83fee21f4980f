package org.dravavex.api.level.gamerule;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

class GameRuleMapTest {

    @Test
    void unsetRulesHaveTheirDefault() {
        GameRuleMap rules = new GameRuleMap();

        assertEquals(true, rules.get(GameRules.MOB_GRIEFING));
        assertEquals(1, rules.get(GameRules.RANDOM_TICK_SPEED));
    }

    @Test
    void setValueIsReadBackAndListedWithEveryRuleInOrder() {
        GameRuleMap rules = new GameRuleMap();
        rules.set(GameRules.RANDOM_TICK_SPEED, 3);
        rules.set(GameRules.MOB_GRIEFING, false);

        Map<GameRule<?>, Object> values = rules.getValues();

        assertFalse(rules.get(GameRules.MOB_GRIEFING));
        assertEquals(GameRules.values(), List.copyOf(values.keySet()));
        assertEquals(3, values.get(GameRules.RANDOM_TICK_SPEED));
        assertEquals(true, values.get(GameRules.DO_DAYLIGHT_CYCLE));
    }

    @Test
    @SuppressWarnings({"unchecked", "rawtypes"})
    void valueOfTheWrongTypeIsRejected() {
        GameRuleMap rules = new GameRuleMap();
        GameRule raw = GameRules.RANDOM_TICK_SPEED;

        assertThrows(ClassCastException.class, () -> rules.set(raw, true));
    }
}
