package org.dravavex.server.item;

import lombok.experimental.UtilityClass;

import org.dravavex.api.registry.RegistryException;
import org.dravavex.api.util.Identifier;
import org.dravavex.nbt.NbtMap;

/**
 * Checks the component data of a vanilla item: empty, or a compound that names the item and holds
 * its components as a compound.
 */
@UtilityClass
public class VanillaItemDefinitionDataValidator {

    /**
     * Empty data passes. Otherwise the compound's "name" must be the id's string form and
     * "components" must be a compound, or a RegistryException is thrown.
     */
    public void validate(Identifier id, NbtMap components) {
        if (components.isEmpty()) {
            return;
        }
        // A missing "name" or a missing or non-compound "components" entry fails this check.
        if (!id.toString().equals(components.getString("name", "")) || !(components.get("components") instanceof NbtMap)) {
            throw new RegistryException("Item component data of " + id + " must name the item and hold a components compound");
        }
    }
}
