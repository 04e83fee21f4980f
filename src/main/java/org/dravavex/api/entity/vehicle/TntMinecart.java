package org.dravavex.api.entity.vehicle;

/**
 * Represents a vehicle with TNT.
 *
 */
public interface TntMinecart extends Minecart {

    /**
     * Returns minecart ignite fuse count.
     *
     * @return fuse count
     */
    int getFuse();

    /**
     * Sets the ignite fuse count.
     *
     * @param fuse the countdown until activation
     */
    void setFuse(int fuse);
}
