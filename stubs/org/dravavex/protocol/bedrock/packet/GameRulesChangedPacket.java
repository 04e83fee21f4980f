// Stand-in for the protocol library's game rules packet, written for this project from the calls the server makes.
package org.dravavex.protocol.bedrock.packet;

import java.util.ArrayList;
import java.util.List;

import lombok.Data;

import org.dravavex.protocol.bedrock.data.GameRuleData;

/**
 * Tells the client the game rules it acts on.
 */
@Data
public class GameRulesChangedPacket implements BedrockPacket {
    private final List<GameRuleData<?>> gameRules = new ArrayList<>();
}
