/*
 * Remembers the wearer's last level, integer position, ground state and vehicle, plus the last
 * armor item per slot. On each update it asks the enchantment registry to apply location effects.
 * All armor slots get this when the location changed, and otherwise only slots whose item differs
 * from the one seen before.
 */
package org.dravavex.server.enchantment;

import org.checkerframework.checker.nullness.qual.Nullable;
import org.dravavex.api.entity.Entity;
import org.dravavex.api.inventory.view.ArmorView;
import org.dravavex.api.item.EquipmentSlot;
import org.dravavex.api.item.ItemStack;
import org.dravavex.api.level.Level;
import org.dravavex.math.vector.Vector3i;
import org.dravavex.server.registry.CloudEnchantmentRegistry;

public class EquipmentEnchantmentEffects {

    /**
     * Indexed by getArmorSlot, and starts EMPTY so a non-empty item on the first update counts as
     * changed.
     */
    private final ItemStack[] armor = new ItemStack[]{ItemStack.EMPTY, ItemStack.EMPTY, ItemStack.EMPTY, ItemStack.EMPTY};
    private @Nullable Entity vehicle;
    private @Nullable Level level;
    private @Nullable Vector3i position;
    private boolean onGround;

    public void update(Entity entity, ArmorView armorView) {
        Vector3i position = entity.getPosition().toInt();
        Entity vehicle = entity.getVehicle();

        // Level and vehicle are compared by identity, and position only after toInt, so moves that
        // keep the same integer position do not count.
        boolean locationChanged = entity.getLevel() != this.level ||
                !position.equals(this.position) ||
                this.onGround != entity.isOnGround() ||
                this.vehicle != vehicle;

        // Stored before the loop so the next call compares against this call's state.
        this.position = position;
        this.level = entity.getLevel();
        this.onGround = entity.isOnGround();
        this.vehicle = vehicle;

        for (EquipmentSlot slot : EquipmentSlot.values()) {
            if (slot.isArmor()) {
                int index = slot.getArmorSlot();
                ItemStack item = armorView.getItem(index);
                ItemStack old = this.armor[index];

                // Item updated
                this.armor[index] = item;

                if (locationChanged || !item.equals(old)) {
                    CloudEnchantmentRegistry.get().applyLocationEffects(item, entity, slot);
                }
            }
        }
    }
}
