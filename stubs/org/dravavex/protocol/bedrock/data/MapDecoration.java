// Stand-in for the protocol library's map decoration, written for this project from the calls the server makes.
package org.dravavex.protocol.bedrock.data;

import java.io.Serializable;

import lombok.Value;

/**
 * A marker on a map: its type code, rotation, place in half pixels, label and colour (ARGB).
 */
@Value
public class MapDecoration implements Serializable {
    int image;
    int rotation;
    int xOffset;
    int yOffset;
    String label;
    int color;
}
