// Stand-in for the transport's status answer, written for this project from the packets the server sends.
package org.dravavex.protocol.bedrock.packet;

import lombok.Data;

/**
 * The server's status as a server list shows it.
 */
@Data
public class StatusResponsePacket implements BedrockPacket {
    private String motd;
    private String levelName;
    private String gameMode;
    private int playerCount;
    private int maxPlayerCount;
    private boolean hardcore;
    private boolean onlineAuth;
}
