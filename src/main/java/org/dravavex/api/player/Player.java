package org.dravavex.api.player;

import java.net.InetSocketAddress;

import net.kyori.adventure.text.Component;

import org.checkerframework.checker.nullness.qual.Nullable;
import org.dravavex.api.command.CommandSender;
import org.dravavex.api.entity.Living;
import org.dravavex.api.inventory.PlayerInventory;
import org.dravavex.api.inventory.view.OffhandView;

/**
 * A player connected to the server.
 */
public interface Player extends Living, CommandSender {

    /**
     * The player's remote address, or null when it has none.
     */
    @Nullable
    InetSocketAddress getAddress();

    /**
     * Disconnects the player; the reason says why, as one of the KickReason values.
     */
    void kick(Component message, KickReason reason);

    /**
     * Whether the server's operator list holds the player.
     */
    boolean isOp();

    /**
     * There is no permission system: an operator holds every permission, other players none.
     */
    @Override
    default boolean hasPermission(String permission) {
        // Every permission string is handled alike, so an operator gets true even for an empty or
        // unknown one, and other players always get false.
        return isOp();
    }

    /**
     * Whether the player is still connected and in its level.
     */
    boolean isOnline();

    GameMode getGameMode();

    /**
     * Sets the game mode, and with it the player's abilities.
     */
    void setGameMode(GameMode gameMode);

    /**
     * Looks only at the game mode; abilities changed by hand after setGameMode do not affect it.
     */
    default boolean isCreative() {
        return getGameMode() == GameMode.CREATIVE;
    }

    /**
     * Like isCreative, this tests the mode only, not the abilities the player holds now.
     */
    default boolean isSpectator() {
        return getGameMode() == GameMode.SPECTATOR;
    }

    /**
     * What the player may do, such as build.
     */
    Abilities getAbilities();

    boolean isSneaking();

    void setSneaking(boolean sneaking);

    /**
     * The player's inventory, with the item held in the hand.
     */
    PlayerInventory getInventory();

    /**
     * The item the player holds in its other hand.
     */
    OffhandView getOffhand();

    /**
     * The horizontal facing in degrees.
     */
    float getYaw();

    /**
     * The vertical facing in degrees: negative looking up, positive looking down.
     */
    float getPitch();
}
