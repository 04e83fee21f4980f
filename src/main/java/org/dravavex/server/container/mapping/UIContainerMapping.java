/*
 * Maps one slot type of the client's UI container onto a slot group, handing the parent mapping a
 * slot count and a shifted slot number that both depend only on the slot type. The count comes
 * from getContainerSize and the shift from getContainerOffset, which is added to
 * firstInventorySlot. Both switches list the same 26 types, and any other type throws
 * UnsupportedOperationException while the object is being constructed.
 */
package org.dravavex.server.container.mapping;

import org.dravavex.api.inventory.view.SlotGroup;
import org.dravavex.protocol.bedrock.data.inventory.ContainerSlotType;

public class UIContainerMapping extends ContainerMapping {

    /**
     * Uses 0 as the first inventory slot.
     */
    public UIContainerMapping(ContainerSlotType slotType, SlotGroup view) {
        this(slotType, view, 0);
    }

    /**
     * Worked example: CARTOGRAPHY_RESULT with firstInventorySlot 2 passes a size of 1 and 2 +
     * (-50) = -48, and CURSOR with 0 passes a size of 1 and 0; the size switch runs first, so it
     * is the one that throws for an unknown type.
     */
    public UIContainerMapping(ContainerSlotType slotType, SlotGroup view, int firstInventorySlot) {
        super(slotType, view, firstInventorySlot, getContainerSize(slotType),
                firstInventorySlot + getContainerOffset(slotType));
    }

    /**
     * Two types cover nine slots and every other listed type covers one; a type added here also
     * needs a case in getContainerOffset, or construction still throws there.
     */
    private static int getContainerSize(ContainerSlotType type) {
        return switch (type) {
            case COMPOUND_CREATOR_INPUT -> 9;
            case MATERIAL_REDUCER_OUTPUT -> 9;

            case ANVIL_INPUT, ANVIL_MATERIAL, SMITHING_TABLE_INPUT, SMITHING_TABLE_MATERIAL, BEACON_PAYMENT, ENCHANTING_INPUT, ENCHANTING_MATERIAL,
                 TRADE_INGREDIENT_1, TRADE_INGREDIENT_2, MATERIAL_REDUCER_INPUT, LOOM_INPUT, LOOM_DYE, LOOM_MATERIAL, TRADE2_INGREDIENT_1,
                 TRADE2_INGREDIENT_2, GRINDSTONE_INPUT, GRINDSTONE_ADDITIONAL, STONECUTTER_INPUT, CARTOGRAPHY_INPUT, CARTOGRAPHY_ADDITIONAL,
                 CARTOGRAPHY_RESULT, ANVIL_RESULT, CREATED_OUTPUT, CURSOR -> 1;
            default -> throw new UnsupportedOperationException("Unknown UI container slot type " + type);
        };
    }

    /**
     * Every shift is negative except CURSOR's; subtracting the shift from a network slot gives
     * back the first inventory slot, e.g. ANVIL_INPUT at -1.
     */
    private static int getContainerOffset(ContainerSlotType type) {
        return switch (type) {
            case COMPOUND_CREATOR_INPUT -> -18;
            case MATERIAL_REDUCER_OUTPUT -> -41;

            case ANVIL_INPUT -> -1;
            case ANVIL_MATERIAL -> -2;
            case STONECUTTER_INPUT -> -3;
            case TRADE2_INGREDIENT_2 -> -5;
            case TRADE2_INGREDIENT_1 -> -4;
            case TRADE_INGREDIENT_2 -> -7;
            case TRADE_INGREDIENT_1 -> -6;
            case MATERIAL_REDUCER_INPUT -> -8;
            case LOOM_INPUT -> -9;
            case LOOM_DYE -> -10;
            case LOOM_MATERIAL -> -11;
            case CARTOGRAPHY_INPUT -> -12;
            case CARTOGRAPHY_ADDITIONAL -> -13;
            case ENCHANTING_INPUT -> -14;
            case ENCHANTING_MATERIAL -> -15;
            case GRINDSTONE_INPUT -> -16;
            case GRINDSTONE_ADDITIONAL -> -17;
            case BEACON_PAYMENT -> -27;
            case ANVIL_RESULT, CARTOGRAPHY_RESULT, CREATED_OUTPUT -> -50; // Result slots sit at slot 50
            case SMITHING_TABLE_INPUT -> -51;
            case SMITHING_TABLE_MATERIAL -> -52;
            case CURSOR -> 0; // Treated as it's own container
            default -> throw new UnsupportedOperationException("Unknown UI container slot type " + type);
        };
    }
}
