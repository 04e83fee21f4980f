package org.dravavex.server.network;

import java.util.List;

import lombok.experimental.UtilityClass;

import org.dravavex.api.level.gamerule.GameRuleMap;
import org.dravavex.protocol.bedrock.data.GameRuleData;

/**
 * Turns server values into the forms the protocol sends.
 */
@UtilityClass
public class NetworkUtils {

    /**
     * Adds one entry per game rule, with its current value.
     */
    public void gameRulesToNetwork(GameRuleMap rules, List<GameRuleData<?>> out) {
        // Appends without clearing out; entries follow the iteration order of getValues().
        rules.getValues().forEach((rule, value) -> out.add(new GameRuleData<>(rule.getName(), value)));
    }
}
