package org.dravavex.server.item;

import lombok.Getter;

import org.dravavex.api.util.Identifier;
import org.dravavex.nbt.NbtMap;
import org.dravavex.protocol.bedrock.data.definitions.ItemDefinition;
import org.dravavex.protocol.bedrock.data.inventory.ItemVersion;

/**
 * An item of the palette as the client is told of it: its name, runtime id and, for an item
 * defined by its components, the components.
 */
@Getter
public class CloudItemDefinition implements ItemDefinition {

    /**
     * Kept as the id's string form; getCloudIdentifier parses it back.
     */
    private final String identifier;
    private final int runtimeId;
    private final boolean componentBased;
    private final ItemVersion version;
    private final NbtMap components;

    public CloudItemDefinition(Identifier id, int runtimeId, boolean componentBased) {
        // A definition with ItemVersion.NONE and no components.
        this(id, runtimeId, componentBased, ItemVersion.NONE, NbtMap.EMPTY);
    }

    public CloudItemDefinition(Identifier id, int runtimeId, boolean componentBased, ItemVersion version, NbtMap components) {
        this.identifier = id.toString();
        this.runtimeId = runtimeId;
        this.componentBased = componentBased;
        this.version = version;
        this.components = components;
    }

    public Identifier getCloudIdentifier() {
        // Parsed again on every call.
        return Identifier.parse(identifier);
    }

    @Override
    public String toString() {
        return identifier + " (" + runtimeId + ")";
    }
}
