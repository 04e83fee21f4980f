/*
 * Gives feet-slot items immunity to stepping burn damage unless the type bypasses invulnerability.
 * When the wearer changes location while on the ground and not riding, it turns water source
 * blocks in a disc one layer below into frosted ice. Each freeze is first offered to listeners as
 * an EntityBlockFormEvent. Afterwards the wearer and the block are checked again, because
 * listeners may change either. Only loaded blocks are touched.
 */
package org.dravavex.server.enchantment.behavior;

import org.dravavex.api.block.Block;
import org.dravavex.api.block.BlockLayer;
import org.dravavex.api.block.BlockStates;
import org.dravavex.api.block.BlockTypes;
import org.dravavex.api.block.LiquidTypes;
import org.dravavex.api.enchantment.Enchantment;
import org.dravavex.api.entity.Entity;
import org.dravavex.api.entity.damage.DamageSource;
import org.dravavex.api.entity.damage.DamageTypeTags;
import org.dravavex.api.event.block.EntityBlockFormEvent;
import org.dravavex.api.item.EquipmentSlot;
import org.dravavex.api.level.Level;
import org.dravavex.math.vector.Vector3f;
import org.dravavex.math.vector.Vector3i;

public class EnchantmentFrostWalker extends EnchantmentBehavior {

    @Override
    public boolean grantsDamageImmunity(Enchantment enchantment, EquipmentSlot slot, DamageSource source) {
        return slot == EquipmentSlot.FEET &&
                source.getDamageType().is(DamageTypeTags.BURN_FROM_STEPPING) &&
                !source.getDamageType().is(DamageTypeTags.BYPASSES_INVULNERABILITY);
    }

    @Override
    public void onLocationChanged(Enchantment enchantment, Entity entity, EquipmentSlot slot) {
        if (slot == EquipmentSlot.FEET && entity.isOnGround() && entity.getVehicle() == null) {
            Level level = entity.getLevel();
            Vector3f position = entity.getPosition();
            // The layer directly under the wearer's integer position, which is where the water
            // would be.
            Vector3i pos = position.toInt().add(0, -1, 0);

            // Level plus 2, capped at 16, so level 1 gives 3. The sum is done in long so a huge
            // level cannot overflow before the cap.
            int radius = (int) Math.min(16, enchantment.level() + 2L);

            for (int z = -radius; z <= radius; z++) {
                for (int x = -radius; x <= radius; x++) {
                    Vector3i target = pos.add(x, 0, z);
                    double dx = target.getX() + 0.5 - position.getX();
                    double dz = target.getZ() + 0.5 - position.getZ();

                    // Measures from each block's centre to the wearer and uses a strict bound.
                    // With radius 3 and the wearer centred on a block, the block 3 along x gives 9
                    // < 9 and is left out.
                    if (dx * dx + dz * dz < radius * radius) {
                        Block source = level.getLoadedBlock(target);
                        Block above = level.getLoadedBlock(target.add(0, 1, 0));

                        // Skips unloaded blocks and any spot that blocksFreezing rejects, before
                        // firing an event.
                        if (source == null || above == null || blocksFreezing(source, above)) {
                            continue;
                        }

                        EntityBlockFormEvent event = new EntityBlockFormEvent(entity, source, BlockTypes.FROSTED_ICE.getDefaultState());
                        level.getServer().getEventManager().fire(event);
                        // Listeners may have moved the wearer; stop freezing in that case
                        if (entity.getLevel() != level || !entity.getPosition().equals(position) || !entity.isOnGround() || entity.getVehicle() != null) {
                            return;
                        }

                        // Re-read after the event, since listeners may have changed either block.
                        // The state must still be the same instance as before.
                        Block current = level.getLoadedBlock(target);
                        Block currentAbove = level.getLoadedBlock(target.add(0, 1, 0));
                        if (event.isCancelled() || current == null || currentAbove == null || current.getState() != source.getState() || blocksFreezing(current, currentAbove)) {
                            continue;
                        }

                        // Places the event's state, which a listener may have replaced.
                        level.setBlockState(target, event.getNewState());
                    }
                }
            }
        }
    }

    /**
     * True when freezing must not happen: the block is not a water-family liquid source, either
     * layer above is not air, its secondary layer is not air, or frosted ice's collision shape is
     * obstructed there.
     */
    private static boolean blocksFreezing(Block source, Block above) {
        return !source.getState().getType().isLiquid() ||
                !source.getLiquid().isSource() ||
                !source.getLiquid().getType().isSameFamily(LiquidTypes.WATER) ||
                source.getState(BlockLayer.SECONDARY) != BlockStates.AIR ||
                above.getState() != BlockStates.AIR ||
                above.getState(BlockLayer.SECONDARY) != BlockStates.AIR ||
                source.getLevel().hasPlacementObstruction(BlockTypes.FROSTED_ICE.getDefaultState().getCollisionShape(), source.getPosition());
    }
}
