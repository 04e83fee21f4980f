// Stand-in for the protocol library's text packet, written for this project from the packets the server sends.
package org.dravavex.protocol.bedrock.packet;

import lombok.Data;

/**
 * A message shown in the client's chat.
 */
@Data
public class TextPacket implements BedrockPacket {
    private String message;
}
