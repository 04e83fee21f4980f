// Stand-in for the protocol library's item definition, written for this project from the calls the server makes.
package org.dravavex.protocol.bedrock.data.definitions;

import java.io.Serializable;

/**
 * An item as the client knows it: its name and its runtime id.
 */
public interface ItemDefinition extends Serializable {

    String getIdentifier();

    int getRuntimeId();
}
