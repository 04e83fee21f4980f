// Stand-in for the protocol library's level sound event packet, written for this project from the packets the server builds.
package org.dravavex.protocol.bedrock.packet;

import lombok.Data;

import org.dravavex.math.vector.Vector3f;
import org.dravavex.protocol.bedrock.data.SoundEvent;

/**
 * Plays a sound event at a position, in the voice of the entity named by its identifier.
 */
@Data
public class LevelSoundEventPacket implements BedrockPacket {
    private SoundEvent sound;
    private Vector3f position;
    private String identifier;
}
