// Stand-in for the protocol library's block definition, written for this project from the calls the server makes.
package org.dravavex.protocol.bedrock.data.definitions;

/**
 * A block state as the client knows it: its runtime id.
 */
public interface BlockDefinition {

    int getRuntimeId();
}
