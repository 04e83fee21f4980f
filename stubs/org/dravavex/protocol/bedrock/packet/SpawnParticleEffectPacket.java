// Stand-in for the protocol library's spawn particle effect packet, written for this project from the packets the server builds.
package org.dravavex.protocol.bedrock.packet;

import lombok.Data;

import org.dravavex.math.vector.Vector3f;

/**
 * Spawns a particle effect at a position, with its variables in JSON.
 */
@Data
public class SpawnParticleEffectPacket implements BedrockPacket {
    private String identifier;
    private Vector3f position;
    private long uniqueEntityId = -1;
    private String molangVariablesJson;
}
