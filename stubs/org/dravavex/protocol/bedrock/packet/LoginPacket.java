// Stand-in for the protocol library's login packet, written for this project from the packets the server receives.
package org.dravavex.protocol.bedrock.packet;

import java.util.UUID;

import lombok.Data;

import org.checkerframework.checker.nullness.qual.Nullable;

/**
 * A client logs in under a name, and the account id when it has one.
 */
@Data
public class LoginPacket implements BedrockPacket {
    private String name;
    private @Nullable UUID uuid;
}
