// Stand-in for the protocol library's map data packet, written for this project from the packets the server builds.
package org.dravavex.protocol.bedrock.packet;

import java.util.List;

import it.unimi.dsi.fastutil.longs.LongList;

import lombok.Data;
import lombok.ToString;

import org.dravavex.math.vector.Vector3i;
import org.dravavex.protocol.bedrock.data.MapDecoration;
import org.dravavex.protocol.bedrock.data.MapTrackedObject;

/**
 * A map's state and the pixels of a changed area: {@code colors} holds {@code width} times
 * {@code height} ABGR values, row by row, from {@code xOffset}, {@code yOffset}. The ids of the
 * map's larger scales come only with the first packet for a client, the markers only when they
 * changed.
 */
@Data
public class ClientboundMapItemDataPacket implements BedrockPacket {
    private long uniqueMapId;
    private int dimensionId;
    private boolean locked;
    private Vector3i origin;
    private byte scale;
    private LongList trackedEntityIds;
    private List<MapDecoration> decorations;
    private List<MapTrackedObject> trackedObjects;
    private int xOffset;
    private int yOffset;
    private int width;
    private int height;
    @ToString.Exclude
    private int[] colors;
}
