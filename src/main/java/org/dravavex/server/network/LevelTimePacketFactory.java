/*
 * Builds the packets that give clients a level's time and game rules. Time is sent folded into one
 * lunar cycle, and the daylight-cycle rule that is sent is replaced by whether the level clock
 * advances on its own.
 */
package org.dravavex.server.network;

import java.util.List;

import lombok.experimental.UtilityClass;

import org.dravavex.api.level.Level;
import org.dravavex.api.level.gamerule.GameRules;
import org.dravavex.protocol.bedrock.data.GameRuleData;
import org.dravavex.protocol.bedrock.packet.GameRulesChangedPacket;
import org.dravavex.protocol.bedrock.packet.SetTimePacket;

@UtilityClass
public class LevelTimePacketFactory {
    private static final long LUNAR_CYCLE_TICKS = 192_000L;

    public static int networkTime(long fullTime) {
        // floorMod keeps the value in 0 to 191999 even for negative times, so -1 becomes 191999
        // and the int cast never overflows.
        return (int) Math.floorMod(fullTime, LUNAR_CYCLE_TICKS);
    }

    public static SetTimePacket time(Level level) {
        SetTimePacket packet = new SetTimePacket();
        packet.setTime(networkTime(level.getFullTime()));
        return packet;
    }

    public static boolean advancesAutomatically(Level level) {
        // Every condition must hold, so a paused clock or any time rate other than exactly 1.0
        // stops client-side ticking.
        return level.hasDaylightCycle()
                && !level.isTimePaused()
                && level.getTimeRate() == 1.0f
                && level.getGameRules().get(GameRules.DO_DAYLIGHT_CYCLE);
    }

    public static GameRulesChangedPacket gameRules(Level level) {
        GameRulesChangedPacket packet = new GameRulesChangedPacket();
        writeGameRules(level, packet.getGameRules());
        return packet;
    }

    public static void writeGameRules(Level level, List<GameRuleData<?>> rules) {
        NetworkUtils.gameRulesToNetwork(level.getGameRules(), rules);
        // The client only ticks time itself when the level clock runs normally
        rules.removeIf(rule -> rule.getName().equals(GameRules.DO_DAYLIGHT_CYCLE.getName()));
        // Added after the removal so that exactly one daylight-cycle entry remains.
        rules.add(new GameRuleData<>(GameRules.DO_DAYLIGHT_CYCLE.getName(), advancesAutomatically(level)));
    }
}
