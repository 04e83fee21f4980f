// Stand-in for the transport's status query, written for this project from the packets the server receives.
package org.dravavex.protocol.bedrock.packet;

import lombok.Data;

/**
 * A client asks for the server's status before it logs in.
 */
@Data
public class StatusRequestPacket implements BedrockPacket {
}
