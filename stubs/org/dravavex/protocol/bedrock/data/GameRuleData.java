// Stand-in for the protocol library's game rule entry, written for this project from the calls the server makes.
package org.dravavex.protocol.bedrock.data;

import lombok.Value;

/**
 * One game rule's name and value, as the client receives it.
 */
@Value
public class GameRuleData<T> implements java.io.Serializable {
    String name;
    T value;
}
