/*
 * Value holder that pairs an API block state with its NBT state, runtime id, state hash and
 * translation key as a protocol block definition.
 */
package org.dravavex.server.block;

import lombok.Value;
import lombok.experimental.NonFinal;

import org.dravavex.api.block.BlockState;
import org.dravavex.nbt.NbtMap;
import org.dravavex.protocol.bedrock.data.definitions.BlockDefinition;

@Value
@NonFinal
public class CloudBlockDefinition implements BlockDefinition {
    BlockState cloudState;
    NbtMap state;
    int runtimeId;
    long blockStateHash;
    String translationKey;
}
