// Stand-in for the protocol library's disconnect packet, written for this project from the packets the server sends.
package org.dravavex.protocol.bedrock.packet;

import lombok.Data;

/**
 * Tells the client why the server closes its connection.
 */
@Data
public class DisconnectPacket implements BedrockPacket {
    private String reason;
    private String kickMessage;
}
