// Stand-in for the protocol library's level sound events, written for this project from the calls the server makes.
package org.dravavex.protocol.bedrock.data;

/**
 * A sound the client plays by its event, such as throwing.
 */
public enum SoundEvent {
    THROW
}
