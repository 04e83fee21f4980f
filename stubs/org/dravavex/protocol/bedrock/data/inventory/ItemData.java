// Stand-in for the protocol library's item stack data, written for this project from the calls the server makes.
package org.dravavex.protocol.bedrock.data.inventory;

import java.io.Serializable;

import lombok.Builder;
import lombok.Value;

import org.checkerframework.checker.nullness.qual.Nullable;
import org.dravavex.nbt.NbtMap;
import org.dravavex.protocol.bedrock.data.definitions.BlockDefinition;
import org.dravavex.protocol.bedrock.data.definitions.ItemDefinition;

/**
 * An item stack as the client receives it: the item, the count, the damage, the runtime id of the
 * block it places (0 for none), its NBT and its network stack id.
 */
@Value
@Builder(builderClassName = "Builder", toBuilder = true)
public class ItemData implements Serializable {

    public static final ItemData AIR = builder().definition(new AirDefinition()).build();

    ItemDefinition definition;
    int count;
    int damage;
    int blockRuntimeId;
    @Nullable NbtMap tag;
    int netId;

    public static class Builder {

        public Builder blockDefinition(BlockDefinition block) {
            this.blockRuntimeId = block.getRuntimeId();
            return this;
        }
    }

    private static final class AirDefinition implements ItemDefinition {

        @Override
        public String getIdentifier() {
            return "minecraft:air";
        }

        @Override
        public int getRuntimeId() {
            return 0;
        }
    }
}
