/*
 * Wind charge subtype that adds nothing to the explode-capable AbstractWindCharge contract.
 */
package org.dravavex.api.entity.projectile;

public interface WindChargeProjectile extends AbstractWindCharge {
}
