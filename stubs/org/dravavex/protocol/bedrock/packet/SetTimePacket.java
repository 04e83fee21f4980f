// Stand-in for the protocol library's set time packet, written for this project from the packets the server builds.
package org.dravavex.protocol.bedrock.packet;

import lombok.Data;

/**
 * Sets the client's time of day.
 */
@Data
public class SetTimePacket implements BedrockPacket {
    private int time;
}
