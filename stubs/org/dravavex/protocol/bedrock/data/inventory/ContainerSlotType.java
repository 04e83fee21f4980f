// Stand-in for the protocol library's container slot types, written for this project from the constants the server names.
package org.dravavex.protocol.bedrock.data.inventory;

/**
 * The slot groups a client names in its requests, each with its own slot numbers.
 */
public enum ContainerSlotType {
    ANVIL_INPUT,
    ANVIL_MATERIAL,
    ANVIL_RESULT,
    SMITHING_TABLE_INPUT,
    SMITHING_TABLE_MATERIAL,
    ARMOR,
    LEVEL_ENTITY,
    BEACON_PAYMENT,
    CARTOGRAPHY_INPUT,
    CARTOGRAPHY_ADDITIONAL,
    CARTOGRAPHY_RESULT,
    COMPOUND_CREATOR_INPUT,
    CURSOR,
    CREATED_OUTPUT,
    ENCHANTING_INPUT,
    ENCHANTING_MATERIAL,
    GRINDSTONE_INPUT,
    GRINDSTONE_ADDITIONAL,
    HOTBAR,
    INVENTORY,
    HOTBAR_AND_INVENTORY,
    LOOM_INPUT,
    LOOM_DYE,
    LOOM_MATERIAL,
    MATERIAL_REDUCER_INPUT,
    MATERIAL_REDUCER_OUTPUT,
    OFFHAND,
    STONECUTTER_INPUT,
    TRADE_INGREDIENT_1,
    TRADE_INGREDIENT_2,
    TRADE2_INGREDIENT_1,
    TRADE2_INGREDIENT_2
}
