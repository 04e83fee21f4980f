// Stand-in for the protocol library's map tracked object, written for this project from the calls the server makes.
package org.dravavex.protocol.bedrock.data;

import java.io.Serializable;

import lombok.Value;

/**
 * The entity a map marker follows.
 */
@Value
public class MapTrackedObject implements Serializable {
    long entityId;
}
