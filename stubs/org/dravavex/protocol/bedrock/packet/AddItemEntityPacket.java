// Stand-in for the protocol library's add item entity packet, written for this project from the packets the server builds.
package org.dravavex.protocol.bedrock.packet;

import lombok.Data;

import org.dravavex.math.vector.Vector3f;

/**
 * Shows a dropped item to the client.
 */
@Data
public class AddItemEntityPacket implements BedrockPacket {
    private long uniqueEntityId;
    private long runtimeEntityId;
    private String itemIdentifier;
    private int count;
    private Vector3f position;
    private Vector3f motion;
}
