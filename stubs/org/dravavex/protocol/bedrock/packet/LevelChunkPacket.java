// Stand-in for the protocol library's level chunk packet, written for this project from the packets the server sends.
package org.dravavex.protocol.bedrock.packet;

import lombok.Data;
import lombok.ToString;

/**
 * One chunk's sub-chunks, biomes and block entities in the network format.
 */
@Data
public class LevelChunkPacket implements BedrockPacket {
    private int chunkX;
    private int chunkZ;
    private int subChunksLength;
    @ToString.Exclude
    private byte[] data;
}
