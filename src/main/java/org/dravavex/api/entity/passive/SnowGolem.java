package org.dravavex.api.entity.passive;

import org.dravavex.api.entity.Creature;

/**
 * Represents a snow golem.
 *
 */
public interface SnowGolem extends Creature {

    /**
     * Returns whether the snow golem was shorn.
     * <p>
     * This data is client sided and is only to hide the pumpkin hat. The snow golem cannot be shorn.
     *
     * @return if the snow golem was shorn
     */
    boolean isDerp();

    /**
     * Sets if the snow golem was shorn. A shorn snow golem does not wear a hat.
     * <p>
     * The snow golem cannot wear a real pumpkin hat in Minecraft, this only hides the hat.
     *
     * @param derp If the snow golem was shorn
     */
    void setDerp(boolean derp);
}
