// Stand-in for the protocol library's play sound packet, written for this project from the packets the server builds.
package org.dravavex.protocol.bedrock.packet;

import lombok.Data;

import org.dravavex.math.vector.Vector3f;

/**
 * Plays a named sound at a position.
 */
@Data
public class PlaySoundPacket implements BedrockPacket {
    private String sound;
    private Vector3f position;
    private float volume;
    private float pitch;
}
