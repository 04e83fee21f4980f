// Stand-in for the protocol library's command request packet, written for this project from the packets the server receives.
package org.dravavex.protocol.bedrock.packet;

import lombok.Data;

/**
 * A command line the player typed.
 */
@Data
public class CommandRequestPacket implements BedrockPacket {
    private String command;
}
